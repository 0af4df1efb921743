/*
 * Shows a panel listing a capsule's secondary entries as an overlay in the given parent. The panel
 * sits above the anchor by using the anchor's height as its bottom margin. The only way in is
 * create(), which inflates the layout and immediately calls populate, so the sheet is attached as
 * soon as it exists. Tapping an entry logs a click with the entry's 1-based position, passes that
 * entry to the callback and dismisses the sheet. Exposure is logged the same way when the item
 * supports it. dismiss detaches the root at most once.
 */
package com.baidu.dumate.conversation.ui.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.welcome.capsule.WelcomeCapsule
import com.baidu.dumate.R
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.baidu.ubc.UbcLogger

/**
 * 二级能力列表面板 Bottom Sheet。
 */
class SecondaryCapsuleSheet private constructor(
    private val activity: Activity,
    private val parent: ViewGroup,
    private val anchor: View?,
    private val root: View,
    private val sceneFunction: String,
    private val rank: Int,
    private val onSecondaryClick: (WelcomeCapsule) -> Unit,
) {

    /**
     * Only ever set to true, so each instance can be shown and dismissed a single time.
     */
    private var dismissed = false

    fun dismiss() {
        // Later calls are no-ops, for example when an entry's callback has already dismissed the
        // sheet before the click handler calls dismiss itself.
        if (dismissed) return
        dismissed = true
        (root.parent as? ViewGroup)?.removeView(root)
    }

    /**
     * Also false if something else has removed the root from its parent without going through
     * dismiss.
     */
    val isShowing: Boolean
        get() = !dismissed && root.parent != null

    private fun populate(capsule: WelcomeCapsule) {
        val panel = root.findViewById<LinearLayout>(R.id.secondaryCapsulePanel)
        val title = root.findViewById<TextView>(R.id.tvSecondaryTitle)
        val close = root.findViewById<ImageView>(R.id.ivSecondaryClose)
        val list = root.findViewById<LinearLayout>(R.id.secondaryList)
        val blur = root.findViewById<View>(R.id.secondaryCapsuleBlur)

        title.text = capsule.title
        // Clears the list so it holds only the entries built below.
        list.removeAllViews()

        val inflater = LayoutInflater.from(activity)
        // Converts 8dp to pixels, for example density 3.0 gives 24px.
        val margin = (activity.resources.displayMetrics.density * 8f).toInt()
        capsule.secondaries.forEachIndexed { index, secondary ->
            val item = inflater.inflate(R.layout.item_capsule_secondary, list, false)
            item.findViewById<TextView>(R.id.tvSecondaryCapsule).text = secondary.title
            val lp = item.layoutParams as LinearLayout.LayoutParams
            // Only entries after the first get the top margin, so the spacing goes between entries
            // and not above the first one.
            if (index > 0) {
                lp.topMargin = margin
            }
            item.layoutParams = lp
            item.setOnClickListener {
                // The logged position is 1-based, so index 0 is reported as 1.
                UbcLogger.reportSecondaryClick(sceneFunction, rank, secondary.title, index + 1)
                // The callback runs before dismiss, so the sheet is still attached while the
                // callback runs.
                onSecondaryClick(secondary)
                dismiss()
            }
            // Exposure is reported only when the item layout inflates to an ExposureLinearLayout;
            // otherwise no exposure events are sent.
            if (item is ExposureLinearLayout) {
                item.onExposureStateChangeListener = { isReached ->
                    if (isReached && item.visibility == View.VISIBLE) {
                        UbcLogger.reportSecondaryExposure(
                            sceneFunction,
                            rank,
                            secondary.title,
                            index + 1
                        )
                    }
                }
            }
            list.addView(item)
        }

        // Tapping the blur layer or the close icon dismisses the sheet.
        blur.setOnClickListener { dismiss() }
        close.setOnClickListener { dismiss() }
        // The empty listener makes the panel clickable, so taps on it are consumed there and do
        // not reach views behind it such as the blur layer.
        panel.setOnClickListener { }

        val contentLp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // A null anchor, or one not yet laid out, gives 0, and the sheet then covers the whole
        // parent; an anchor 180px tall leaves the bottom 180px uncovered.
        val anchorHeight = anchor?.height ?: 0
        contentLp.bottomMargin = anchorHeight
        // Adding the root here is what shows the sheet; a second populate would add an
        // already-attached view, which Android rejects.
        parent.addView(root, contentLp)
    }

    companion object {
        @JvmStatic
        fun create(
            activity: Activity,
            parent: ViewGroup,
            anchor: View?,
            capsule: WelcomeCapsule,
            rank: Int,
            onSecondaryClick: (WelcomeCapsule) -> Unit,
        ): SecondaryCapsuleSheet {
            // Passing the parent with attachToRoot false gives the root layout params without
            // attaching it yet.
            val root = LayoutInflater.from(activity)
                .inflate(R.layout.layout_secondary_capsules_sheet, parent, false)
            return SecondaryCapsuleSheet(
                activity = activity,
                parent = parent,
                anchor = anchor,
                root = root,
                sceneFunction = capsule.title,
                rank = rank,
                onSecondaryClick = onSecondaryClick,
            ).also { sheet -> sheet.populate(capsule) }
        }
    }
}
