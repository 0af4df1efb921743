/*
 * Shows a horizontally scrolling row whose first child is always a fixed connect-computer capsule,
 * followed by one view per WelcomeCapsule. setCapsules replaces the list and rebuilds the row.
 * setConnectState, setConnectRedDotVisible and setExternalVisible restyle the fixed capsule or
 * change the bar's visibility. Paths that can change visibility end in updateVisibility, which
 * fires onCapsuleShow for the whole list when the bar is visible. A list is reported only once
 * until a list that is not equal to it is set.
 */
package com.baidu.dumate.conversation.ui.home

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.welcome.capsule.WelcomeCapsule
import com.baidu.dumate.R
import com.baidu.dumate.conversation.guide.ConnectComputerState
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.bumptech.glide.Glide

/** 首页胶囊栏，支持胶囊点击与曝光回调、电脑连接入口与外部可见性控制。 */
class CapsulesBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    companion object

    /**
     * Receives the capsule and its index in the list given to setCapsules, not its index among the
     * container's children.
     */
    var onCapsuleClick: ((WelcomeCapsule, Int) -> Unit)? = null
    var onCapsuleShow: ((WelcomeCapsule, Int) -> Unit)? = null
    var onConnectComputerClick: (() -> Unit)? = null
    var onConnectComputerExposure: (() -> Unit)? = null

    private var capsules: List<WelcomeCapsule> = emptyList()
    /**
     * Compared with ==, so setting an equal list again does not repeat show callbacks; null means
     * nothing has been reported yet.
     */
    private var shownCapsules: List<WelcomeCapsule>? = null // 已回调过 onCapsuleShow 的列表

    private var connectRedDotVisible: Boolean = false

    private var connectState: ConnectComputerState = ConnectComputerState()

    /**
     * When false, the whole bar is GONE regardless of capsules or connect state.
     */
    private var externalVisible: Boolean = true

    private val capsuleContainer: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        clipChildren = false
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
    }
    /**
     * Inflated against capsuleContainer without attaching, so it gets LinearLayout.LayoutParams
     * that init can adjust before adding it.
     */
    private val connectCapsule = LayoutInflater.from(context)
        .inflate(R.layout.item_capsule_connect_computer, capsuleContainer, false)
    private val connectIcon = connectCapsule.findViewById<ImageView>(R.id.ivConnectComputerIcon)
    private val connectTitle = connectCapsule.findViewById<TextView>(R.id.tvConnectComputerTitle)
    private val connectArrow = connectCapsule.findViewById<ImageView>(R.id.ivConnectComputerArrow)
    private val connectRedDot = connectCapsule.findViewById<View>(R.id.viewConnectCapsuleRedDot)

    init {
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        clipToPadding = false
        clipChildren = false

        // 添加到 CapsulesBarView 实例中
        addView(capsuleContainer)
        // The capsule is also disabled while the entry is, but this check still drops clicks then.
        connectCapsule.setOnClickListener {
            if (!connectState.enabled) {
                return@setOnClickListener
            }

            onConnectComputerClick?.invoke()
        }

        // 连接电脑胶囊曝光且可见时回调
        (connectCapsule as? ExposureLinearLayout)?.onExposureStateChangeListener = { isExposure ->
            if (isExposure && connectCapsule.visibility == View.VISIBLE) {
                onConnectComputerExposure?.invoke()
            }
        }

        // 连接电脑胶囊固定为第一个子 View，不留起始间距
        (connectCapsule.layoutParams as? LinearLayout.LayoutParams)?.marginStart = 0
        capsuleContainer.addView(connectCapsule)
        // The list is still empty here, so this leaves just the connect capsule and applies the
        // initial visibility.
        rebuildCapsules()
    }

    fun setConnectRedDotVisible(visible: Boolean) {
        connectRedDotVisible = visible
        updateRedDot()
    }

    fun setConnectState(state: ConnectComputerState) {
        connectState = state
        updateConnectCapsule()
        updateVisibility()
    }

    fun setExternalVisible(visible: Boolean) {
        if (externalVisible == visible) {
            return
        }
        externalVisible = visible
        updateVisibility()
    }

    private fun loadCapsuleIcon(imageView: ImageView, capsule: WelcomeCapsule) {
        // An empty path clears any Glide request on the view first, so a late load cannot replace
        // the fallback drawable.
        if (capsule.iconPath.isNotEmpty()) {
            Glide.with(imageView)
                .load(capsule.iconPath)
                .placeholder(R.drawable.ic_capsule_shuffle)
                .error(R.drawable.ic_capsule_shuffle)
                .into(imageView)
        } else {
            Glide.with(imageView).clear(imageView)
            imageView.setImageResource(R.drawable.ic_capsule_shuffle)
        }
    }

    private fun rebuildCapsules() {
        // 移除除连电脑胶囊外的所有胶囊
        if (capsuleContainer.childCount > 1) {
            // Index 0 is the connect capsule, so removing from index 1 keeps it; with only that
            // capsule present, nothing is removed.
            capsuleContainer.removeViews(1, capsuleContainer.childCount - 1)
        }

        updateConnectCapsule()

        val inflater = LayoutInflater.from(context)
        // 8dp in pixels, truncated: a density of 2.75 gives 22px, and 1.5 gives 12px.
        val itemSpacing = (resources.displayMetrics.density * 8f).toInt()
        capsules.forEachIndexed { index, capsule ->
            val itemView = inflater.inflate(R.layout.item_capsule_primary, capsuleContainer, false)
            val icon = itemView.findViewById<ImageView>(R.id.ivCapsuleIcon)
            val title = itemView.findViewById<TextView>(R.id.tvCapsuleTitle)

            loadCapsuleIcon(icon, capsule)
            title.text = capsule.title

            val layoutParams = itemView.layoutParams as LinearLayout.LayoutParams
            layoutParams.marginStart = itemSpacing
            itemView.layoutParams = layoutParams
            itemView.setOnClickListener { onCapsuleClick?.invoke(capsule, index) }
            capsuleContainer.addView(itemView)
        }

        updateVisibility()
    }

    /** 更新连接电脑胶囊的可用状态、图标和文字。 */
    private fun updateConnectCapsule() {
        val state = connectState
        // The connected look needs both the connected flag and non-empty text; otherwise the cloud
        // label is shown.
        val connected = state.connected && state.text.isNotEmpty()
        // Online status dims the capsule to 40% opacity in both the connected and the cloud
        // branch.
        val alpha = if (state.online) 1f else 0.4f
        connectCapsule.isEnabled = state.enabled
        connectCapsule.alpha = alpha
        if (connected) {
            val deviceName = state.deviceName?.takeIf { it.isNotEmpty() }
            val workspaceName = state.workspaceName?.takeIf { it.isNotEmpty() }
            // With device "A" and workspace "B" the title is "A/B"; with only a workspace it falls
            // back to state.text, and with only a device it is the device name.
            val displayName = if (deviceName != null && workspaceName != null) {
                "$deviceName/$workspaceName"
            } else {
                deviceName ?: state.text
            }
            connectTitle.text = displayName
            connectTitle.setTextColor(0xFF0059FF.toInt())
            connectCapsule.setBackgroundResource(R.drawable.bg_capsule_pill_connected)
            connectIcon.setImageResource(
                if (state.entryVisible) {
                    R.drawable.ic_capsule_device_online
                } else {
                    R.drawable.ic_capsule_device_offline
                }
            )
            connectIcon.imageTintList = null
            connectArrow.imageTintList = ColorStateList.valueOf(0xFF87B1FF.toInt())
        } else {
            connectTitle.text = "云端"
            connectTitle.setTextColor(0xFF000000.toInt())
            connectCapsule.setBackgroundResource(R.drawable.bg_capsule_pill)
            connectIcon.setImageResource(R.drawable.ic_capsule_cloud)
            connectIcon.imageTintList = null
            connectArrow.imageTintList = null
        }

        updateRedDot()
    }

    /** 更新连接电脑胶囊的小红点显示。 */
    private fun updateRedDot() {
        // Checks only the connected flag, so when connected is true but text is empty, the cloud
        // label shows without a red dot.
        connectRedDot.visibility = if (connectRedDotVisible && !connectState.connected) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun notifyCapsuleShown() {
        // Reports only when the bar is both externally and actually visible, the list is non-empty
        // and it differs from the last reported one.
        if (!externalVisible || visibility != View.VISIBLE || capsules.isEmpty() || shownCapsules == capsules) {
            return
        }

        shownCapsules = capsules // 同一列表只回调一次
        capsules.forEachIndexed { index, capsule ->
            onCapsuleShow?.invoke(capsule, index)
        }
    }

    fun setCapsules(items: List<WelcomeCapsule>) {
        capsules = items
        rebuildCapsules()
    }

    private fun updateVisibility() {
        if (!externalVisible) {
            visibility = View.GONE
            return
        }

        // The bar hides only when the entry is disabled and there are no capsules; a disabled
        // entry with two capsules stays visible, with just the connect capsule GONE.
        visibility = if (!connectState.enabled && capsules.isEmpty()) View.GONE else View.VISIBLE
        connectCapsule.visibility = if (connectState.enabled) View.VISIBLE else View.GONE
        // Runs after visibility is set, so notifyCapsuleShown checks the value just applied.
        notifyCapsuleShown()
    }
}
