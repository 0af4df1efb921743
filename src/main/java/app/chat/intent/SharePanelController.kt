/*
 * Renders a share-selection UI made of a header, a channel panel and a moment bar, and turns their
 * clicks into IntentEvent callbacks. Each ShareSelectionState passed to bindState selects one of
 * three layouts: everything hidden, the moment bar alone, or the header with the sliding panel.
 * slideInPending records whether the panel is meant to be shown, so bindState, slideIn, slideOut
 * and the deferred layout listener agree. While the link is loading and there is no scope, the
 * channel buttons are dimmed and a toast handle is held in dialog until a later state dismisses
 * it.
 */
package app.chat.intent

import android.app.Activity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.baidu.dumate.R
import com.baidu.dumate.util.ToastHelper
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.baidu.ubc.DumateUbcManager
import message2.ShareSelectionState

/**
 * Views are looked up once at construction, so header, panel and momentBar must already hold the
 * ids used below; user actions leave only through onIntent.
 */
class SharePanelController(
    private val header: View,
    private val panel: View,
    private val momentBar: View,
    private val onIntent: (IntentEvent) -> Unit,
) {
    companion object {
        private const val GONE = View.GONE
    }

    private val selectAllGroup: View = header.findViewById(R.id.shareSelectAllGroup)
    private val selectAllIcon: ImageView = header.findViewById(R.id.shareSelectAllIcon)
    private val selectionCount: TextView = header.findViewById(R.id.shareSelectionCount)
    private val cancelText: TextView = header.findViewById(R.id.shareCancel)

    private val momentCancel: View = momentBar.findViewById(R.id.btnMomentCancel)
    private val momentPublish: View = momentBar.findViewById(R.id.btnMomentPublish)

    private val panelClose: View = panel.findViewById(R.id.sharePanelClose)
    private val wechatAction: ExposureLinearLayout = panel.findViewById(R.id.shareWechatAction)
    private val wechatIcon: ImageView = panel.findViewById(R.id.shareWechatIcon)
    private val wechatText: TextView = panel.findViewById(R.id.shareWechatText)
    private val timelineAction: ExposureLinearLayout =
        panel.findViewById(R.id.shareTimelineAction)
    private val timelineIcon: ImageView = panel.findViewById(R.id.shareTimelineIcon)
    private val timelineText: TextView = panel.findViewById(R.id.shareTimelineText)
    private val copyLinkAction: ExposureLinearLayout =
        panel.findViewById(R.id.shareCopyLinkAction)
    private val copyLinkIcon: ImageView = panel.findViewById(R.id.shareCopyLinkIcon)
    private val copyLinkText: TextView = panel.findViewById(R.id.shareCopyLinkText)
    private val moreAction: ExposureLinearLayout = panel.findViewById(R.id.shareMoreAction)
    private val moreIcon: ImageView = panel.findViewById(R.id.shareMoreIcon)
    private val moreText: TextView = panel.findViewById(R.id.shareMoreText)
    /**
     * Colors are resolved once from the header's context and reused for every bindState call.
     */
    private val disabledColor: Int =
        ContextCompat.getColor(header.context, R.color.share_text_disabled)
    private val secondaryColor: Int =
        ContextCompat.getColor(header.context, R.color.share_text_secondary)

    init {
        selectAllGroup.setOnClickListener { onIntent(IntentEvent.ToggleSelectAllEvent) }
        // Cancel, panel close and moment cancel all emit ExitEvent, so the receiver handles exit
        // in one place.
        cancelText.setOnClickListener { onIntent(IntentEvent.ExitEvent) }
        panelClose.setOnClickListener { onIntent(IntentEvent.ExitEvent) }
        momentCancel.setOnClickListener { onIntent(IntentEvent.ExitEvent) }
        momentPublish.setOnClickListener { onIntent(IntentEvent.PublishMomentEvent) }
        // Each channel reports its analytics event before forwarding the intent.
        copyLinkAction.setOnClickListener {
            DumateUbcManager.instance.reportCopyLinkButtonClick()
            onIntent(IntentEvent.CopyLinkEvent)
        }
        wechatAction.setOnClickListener {
            DumateUbcManager.instance.reportShareChannelButton("wechat")
            onIntent(IntentEvent.ShareWechatEvent)
        }
        timelineAction.setOnClickListener {
            DumateUbcManager.instance.reportShareChannelButton("wechat_timeline")
            onIntent(IntentEvent.ShareWechatTimelineEvent)
        }
        moreAction.setOnClickListener {
            DumateUbcManager.instance.reportMoreButtonClick()
            onIntent(IntentEvent.ShareMoreEvent)
        }
        // Only the transition to exposed is reported; hiding reports nothing, and wechat and
        // timeline have no exposure listeners.
        copyLinkAction.onExposureStateChangeListener = { isExposed ->
            if (isExposed) {
                DumateUbcManager.instance.reportCopyLinkButtonShow()
            }
        }
        moreAction.onExposureStateChangeListener = { isExposed ->
            if (isExposed) {
                DumateUbcManager.instance.reportMoreButtonShow()
            }
        }
    }

    fun bindState(state: ShareSelectionState) {
        header.visibility = if (state.visible) View.VISIBLE else GONE
        if (!state.visible) {
            momentBar.visibility = GONE
            // The flag is cleared before slideOut so a layout callback still waiting from slideIn
            // will not animate the panel back in.
            if (slideInPending) {
                slideInPending = false
                slideOut()
            }
            // Returning here leaves the count, checkbox and loading styling untouched while
            // hidden.
            dismissDialog()
            return
        } else if (state.isMomentMode) {
            panel.visibility = GONE
            // The panel is hidden at once, with no animation, and the flag is cleared so leaving
            // moment mode slides the panel in again.
            slideInPending = false
            momentBar.visibility = View.VISIBLE
            // For example, selectedCount 0 gives a disabled button with the disabled background.
            setPublishEnabled(state.selectedCount > 0)
        } else {
            momentBar.visibility = GONE
            // Repeated bindState calls in panel mode animate only the first time; later calls just
            // keep the panel visible.
            if (!slideInPending) {
                slideInPending = true
                slideIn()
            } else {
                panel.visibility = View.VISIBLE
            }
        }

        // For example, selectedCount 2 and itemCount 5 are passed to share_header_count in that
        // order.
        selectionCount.text = header.context.getString(
            R.string.share_header_count,
            state.selectedCount,
            state.itemCount,
        )
        selectAllIcon.setImageResource(
            if (state.isAllSelected) {
                R.drawable.ic_share_checkbox_checked
            } else {
                R.drawable.ic_share_checkbox_unchecked
            },
        )

        // Share actions are disabled while the link is still loading
        val isLoading = state.isLinkLoading && state.scope == null
        copyLinkAction.isEnabled = !isLoading
        moreAction.isEnabled = !isLoading
        wechatAction.isEnabled = !isLoading
        timelineAction.isEnabled = !isLoading
        val textColor = if (isLoading) disabledColor else secondaryColor
        copyLinkText.setTextColor(textColor)
        moreText.setTextColor(textColor)
        wechatText.setTextColor(textColor)
        timelineText.setTextColor(textColor)
        val iconAlpha = if (isLoading) 0.4f else 1f
        copyLinkIcon.alpha = iconAlpha
        moreIcon.alpha = iconAlpha
        wechatIcon.alpha = iconAlpha
        timelineIcon.alpha = iconAlpha
        if (isLoading) {
            // showDialog ignores repeat calls while its toast is showing, so this runs on every
            // loading state.
            showDialog()
        } else {
            dismissDialog()
        }
    }

    private var dialog: ToastHelper.ToastHandle? = null
    fun showDialog() {
        // Prevents stacking a second toast when loading states arrive back to back.
        if (dialog?.isShowing() == true) return
        // The `as?` cast passes null when the header's context is not an Activity.
        dialog = ToastHelper.createShareToast(header.context as? Activity)
    }

    /**
     * True while the panel is meant to be visible in non-moment mode.
     */
    private var slideInPending = false

    fun slideIn() {
        // Cancelling stops a running slideOut, whose end action would otherwise hide the panel.
        panel.animate().cancel()
        panel.visibility = View.VISIBLE
        // The panel height is only known after layout, so wait for it if needed
        if (!ViewCompat.isLaidOut(panel) || panel.isLayoutRequested) {
            panel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // The listener is one-shot, so it cannot replay the animation on later
                    // layouts.
                    v.removeOnLayoutChangeListener(this)
                    // The state may have gone hidden or to moment mode before layout finished.
                    if (slideInPending) {
                        // Starts one full panel height below its rest position and moves up to 0
                        // over 220 ms; a 600 px panel animates from 600 to 0.
                        v.translationY = v.height.toFloat()
                        v.animate().translationY(0f).setDuration(220)
                            .setInterpolator(DecelerateInterpolator()).start()
                    }
                }
            })
        } else if (slideInPending) {
            panel.translationY = panel.height.toFloat()
            panel.animate().translationY(0f).setDuration(220)
                .setInterpolator(DecelerateInterpolator()).start()
        }
    }

    fun slideOut() {
        panel.animate().cancel()
        // A hidden panel has nothing to animate; the offset is just reset.
        if (panel.visibility != View.VISIBLE) {
            panel.translationY = 0f
            return
        }
        panel.animate().translationY(panel.height.toFloat()).setDuration(220)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // Hiding and resetting translation here leaves slideIn a known starting state.
                panel.visibility = GONE
                panel.translationY = 0f
            }.start()
    }

    fun setPublishEnabled(enabled: Boolean) {
        momentPublish.isEnabled = enabled
        momentPublish.setBackgroundResource(
            if (enabled) {
                R.drawable.bg_moment_publish_btn
            } else {
                R.drawable.bg_moment_publish_btn_disabled
            },
        )
    }

    /**
     * Unlike bindState, this hides everything immediately, without the slide-out animation.
     */
    fun hideAll() {
        dismissDialog()
        slideInPending = false
        panel.animate().cancel()
        panel.translationY = 0f
        header.visibility = GONE
        panel.visibility = GONE
        momentBar.visibility = GONE
    }

    fun dismissDialog() {
        dialog?.takeIf { it.isShowing() }?.dismiss()
        // The reference is dropped even when the toast was no longer showing.
        dialog = null
    }

    fun addHeightChangeListener(onHeightChanged: (Int) -> Unit) {
        // One listener serves both views and fires only when a height changes, not when a view
        // merely moves.
        val listener = View.OnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            val height = bottom - top
            val oldHeight = oldBottom - oldTop
            if (height != oldHeight) {
                // It reports the height of whichever view is visible, not the height of the view
                // that changed.
                onHeightChanged(currentPanelHeight())
            }
        }
        panel.addOnLayoutChangeListener(listener)
        momentBar.addOnLayoutChangeListener(listener)
    }

    fun currentPanelHeight(): Int {
        return when {
            // The moment bar wins when both are visible; with both hidden the result is 0.
            momentBar.visibility == View.VISIBLE -> momentBar.height
            panel.visibility == View.VISIBLE -> panel.height
            else -> 0
        }
    }
}
