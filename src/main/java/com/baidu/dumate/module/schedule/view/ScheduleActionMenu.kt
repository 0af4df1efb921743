/*
 * Shows a schedule task's action menu as a focusable popup beside an anchor view, and can first
 * show a spinning loading placeholder in that same popup. createMenu wraps a PopupWindow and its
 * LinearLayout in an ActionMenuController. The controller's setItems or showLoading fills that
 * layout, sizes it and calls showAt, which gets screen coordinates from calculatePosition and then
 * shows or updates the popup. Once the popup is dismissed, the controller's dismissed flag turns
 * every later setItems, showLoading or showAt into a no-op.
 */
package com.baidu.dumate.module.schedule.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.baidu.dumate.R

internal object ScheduleActionMenu {

    /**
     * 创建弹窗菜单控制器。
     */
    private fun createMenu(anchor: View, minWidthDp: Int): ActionMenuController {
        val context = anchor.context
        val container = LayoutInflater.from(context)
            .inflate(R.layout.popup_schedule_action_menu, null) as LinearLayout
        // This width is only the starting size; showAt sets the real width and height before the
        // popup appears.
        val width = dpToPx(context, minWidthDp)
        val popup = PopupWindow(container, width, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = dpToPx(context, 8).toFloat()
            isOutsideTouchable = true
            isFocusable = true
        }
        // Any dismissal of the popup, by item click or outside touch, marks the controller
        // dismissed and stops the spinner, so calls that arrive later do nothing.
        return ActionMenuController(anchor, container, popup).also { controller ->
            popup.setOnDismissListener { controller.dismiss() }
        }
    }

    /**
     * 弹窗菜单数据项。
     */
    data class Item(
        val iconRes: Int,
        val title: String,
        val titleColor: Int = Color.parseColor("#000000"),
        val onClick: () -> Unit
    )

    /**
     * Builds three or four items in a fixed order: start, then history only when
     * supportsExecutionHistory is true, then edit, then delete with its own title colour.
     */
    internal fun createActions(
        supportsExecutionHistory: Boolean,
        onStart: () -> Unit,
        onHistory: () -> Unit,
        onEdit: () -> Unit,
        onDelete: () -> Unit
    ): List<Item> {
        return buildList {
            add(
                Item(
                    iconRes = R.drawable.ic_schedule_action_start,
                    title = "立即执行",
                    onClick = onStart
                )
            )
            if (supportsExecutionHistory) {
                add(
                    Item(
                        iconRes = R.drawable.ic_schedule_action_history,
                        title = "执行记录",
                        onClick = onHistory
                    )
                )
            }
            add(
                Item(
                    iconRes = R.drawable.ic_schedule_action_edit,
                    title = "编辑任务",
                    onClick = onEdit
                )
            )
            add(
                Item(
                    iconRes = R.drawable.ic_schedule_action_delete,
                    title = "删除",
                    titleColor = Color.parseColor("#FA423C"),
                    onClick = onDelete
                )
            )
        }
    }

    /**
     * Shows the edit/delete menu at once; the controller is not returned, so the caller cannot
     * replace its items afterwards.
     */
    internal fun showEditDelete(anchor: View, onEdit: () -> Unit, onDelete: () -> Unit) {
        showMenu(
            anchor = anchor,
            items = listOf(
                Item(R.drawable.ic_schedule_action_edit, "编辑任务", onClick = onEdit),
                Item(
                    iconRes = R.drawable.ic_schedule_action_delete,
                    title = "删除",
                    titleColor = Color.parseColor("#FA423C"),
                    onClick = onDelete
                )
            )
        )
    }

    /**
     * 根据锚点位置计算弹窗显示位置，优先放置在锚点下方，空间不足时放在上方。
     */
    private fun calculatePosition(anchor: View, popupWidth: Int, popupHeight: Int): Pair<Int, Int> {
        val context = anchor.context
        val anchorLocation = IntArray(2)
        // Screen coordinates are used because showAt hands the result to showAtLocation with
        // NO_GRAVITY.
        anchor.getLocationOnScreen(anchorLocation)

        val anchorBottom = anchorLocation[1] + anchor.height
        val anchorRight = anchorLocation[0] + anchor.width
        val (screenWidth, screenHeight) = getScreenSize(context)
        val padding = dpToPx(context, 12)
        val margin = dpToPx(context, 8)

        // Example at density 2 (margin 16 px, edge 32 px): anchor top 1800, height 100, popup
        // height 400, screen height 2000 give belowY 1916; 1916 + 400 exceeds 1968, so y becomes
        // 1800 - 16 - 400 = 1384, raised to 32 if lower.
        val belowY = anchorBottom + margin
        val safeY = when {
            belowY + popupHeight <= screenHeight - dpToPx(context, 16) -> belowY
            else -> (anchorLocation[1] - margin - popupHeight).coerceAtLeast(dpToPx(context, 16))
        }

        // 水平与锚点右对齐，并在屏幕内留边距。
        val safeX = (anchorRight - popupWidth).coerceIn(padding, screenWidth - popupWidth - padding)
        // Example for x: anchor right 1000, popup width 264, screen width 1080, padding 24 give
        // 736, inside 24..792, so the popup's right edge lines up with the anchor's.
        return safeX to safeY
    }

    private fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5 dp at density 2.75 is
        // 13.75 + 0.5 = 14.25, giving 14.
        return (dp * density + 0.5f).toInt()
    }

    private fun getScreenSize(context: Context): Pair<Int, Int> {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        // Full display size in pixels, used by calculatePosition as the bounds for placing and
        // clamping the popup.
        return display.width to display.height
    }

    fun showMenu(anchor: View, items: List<Item>): ActionMenuController {
        return createMenu(anchor, minWidthDp = 132).also { it.setItems(items) }
    }

    fun showLoading(anchor: View): ActionMenuController {
        // Returning the controller lets the caller later call setItems on it, replacing the
        // spinner inside the same popup, which showAt then updates in place.
        return createMenu(anchor, minWidthDp = 124).also { it.showLoading() }
    }

    /**
     * Owns one popup and its container; setItems and showLoading each clear the container and stop
     * any spinner before re-showing, so they may be called in either order until dismissal.
     */
    internal class ActionMenuController(
        private val anchor: View,
        private val container: LinearLayout,
        private val popup: PopupWindow
    ) {

        private val context: Context = anchor.context
        private var rotationAnimator: ObjectAnimator? = null
        /**
         * Set only by dismiss and never cleared, so a controller cannot show its popup again.
         */
        private var dismissed = false

        fun setItems(items: List<Item>) {
            if (dismissed) return
            stopAnimation()
            container.removeAllViews()
            container.gravity = Gravity.NO_GRAVITY
            container.setPadding(
                dpToPx(context, 4),
                dpToPx(context, 4),
                dpToPx(context, 4),
                dpToPx(context, 4)
            )

            items.forEach { item ->
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_schedule_action, container, false)
                itemView.findViewById<ImageView>(R.id.ivActionIcon)
                    .setImageDrawable(AppCompatResources.getDrawable(context, item.iconRes))
                itemView.findViewById<TextView>(R.id.tvActionTitle).apply {
                    text = item.title
                    setTextColor(item.titleColor)
                }
                // The popup is dismissed before the callback runs, so the controller is already
                // marked dismissed when onClick executes.
                itemView.setOnClickListener {
                    popup.dismiss()
                    item.onClick()
                }
                container.addView(itemView)
            }
            // An exact width with an unspecified height yields the container's natural height for
            // these items, which showAt uses to size and to position the popup.
            val measuredWidth = dpToPx(context, 132)
            container.measure(
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            showAt(measuredWidth, container.measuredHeight)
        }

        fun showLoading() {
            if (dismissed) return
            stopAnimation()
            container.removeAllViews()
            container.gravity = Gravity.CENTER
            container.setPadding(0, 0, 0, 0)
            val loadingIcon = ImageView(context).apply {
                setImageResource(R.drawable.ic_dumate_loading)
            }
            container.addView(
                loadingIcon,
                LinearLayout.LayoutParams(dpToPx(context, 32), dpToPx(context, 32))
            )
            // Spins one turn per 900 ms with no end; only stopAnimation, reached through setItems,
            // showLoading or dismiss, cancels it.
            rotationAnimator = ObjectAnimator.ofFloat(loadingIcon, View.ROTATION, 0f, 360f).apply {
                duration = 900
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
            // Drawn at 124 × 136 dp but positioned as if 132 × 184 dp, so the above-or-below
            // choice and the clamping follow the larger size.
            showAt(
                width = dpToPx(context, 124),
                height = dpToPx(context, 136),
                fixedWidth = dpToPx(context, 132),
                fixedHeight = dpToPx(context, 184)
            )
        }

        /**
         * Only marks state and stops the spinner; it does not close the popup window itself.
         */
        fun dismiss() {
            dismissed = true
            stopAnimation()
        }

        private fun stopAnimation() {
            rotationAnimator?.cancel()
            rotationAnimator = null
        }

        private fun showAt(
            width: Int,
            height: Int,
            fixedWidth: Int = width,
            fixedHeight: Int = height
        ) {
            if (dismissed) return
            val (x, y) = calculatePosition(anchor, fixedWidth, fixedHeight)
            // A popup already on screen is moved and resized in place instead of being shown a
            // second time.
            if (popup.isShowing) {
                popup.update(x, y, width, height)
            } else {
                popup.width = width
                popup.height = height
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
            }
        }
    }
}
