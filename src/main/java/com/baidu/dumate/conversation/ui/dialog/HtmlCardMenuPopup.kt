/*
 * Shows a three-item menu (save image, download, share as web) as a full-screen translucent panel
 * window, with its card placed near the touch point. The panel is added straight through the
 * activity's WindowManager. show() first dismisses any earlier panel and inflates the layout. It
 * wires each item to report the tap, dismiss, then run its callback, and adds the root under the
 * anchor's window token. popupView holds the one live root and is cleared by dismiss(), by the
 * detach listener, or when addView fails, so repeated dismiss() calls do nothing.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.baidu.dumate.R
import com.baidu.tzeditor.base.utils.AppContextHolder
import com.baidu.tzeditor.base.utils.DensityUtils
import com.baidu.ubc.DumateUbcManager

class HtmlCardMenuPopup(
    private val context: Context,
    private val onSaveImage: () -> Unit,
    private val onDownload: () -> Unit,
    private val onShareWeb: () -> Unit,
) {

    private var popupView: View? = null

    fun show(anchor: View, touchRawX: Float, touchRawY: Float) {
        dismiss()
        // An unattached anchor has no window token to parent the panel, so show() returns without
        // adding anything.
        if (!anchor.isAttachedToWindow) return
        val activity = AppContextHolder.findActivity(anchor.context) ?: return
        val root = LayoutInflater.from(activity).inflate(R.layout.popup_html_card_menu, null)
        root.findViewById<View>(R.id.item_save_image).setOnClickListener {
            DumateUbcManager.reportSaveAsPhoto()
            // dismiss() runs before the callback, so a callback that calls show() again starts
            // from a cleared popupView.
            dismiss(); onSaveImage()
        }
        root.findViewById<View>(R.id.item_download).setOnClickListener {
            DumateUbcManager.reportShareDownloadFile()
            dismiss(); onDownload()
        }
        root.findViewById<View>(R.id.item_share_web).setOnClickListener {
            DumateUbcManager.reportShareAsWebsite()
            dismiss(); onShareWeb()
        }
        val card = root.findViewById<View>(R.id.menu_card)
        card.elevation = DensityUtils.dpToPx(2f).toFloat()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val shadow = Color.parseColor("#1400197E")
            card.outlineSpotShadowColor = shadow
            card.outlineAmbientShadowColor = shadow
        }

        val popupW = DensityUtils.dpToPx(162f)
        val anchorRoot = anchor.rootView ?: anchor
        val loc = IntArray(2)
        anchorRoot.getLocationOnScreen(loc)
        val margin = DensityUtils.dpToPx(8f)
        // This keeps an 8dp margin from both root edges, and coerceAtLeast keeps maxLeft at least
        // margin so coerceIn always gets a valid range on narrow roots.
        val maxLeft = (anchorRoot.width - popupW - margin).coerceAtLeast(margin)
        // At 3x density with the root at x=0 and width 1080, popupW is 486, margin 24 and maxLeft
        // 570; a touch at x=1000 gives 1000-243=757, which is clamped to 570.
        val leftM = (touchRawX.toInt() - loc[0] - popupW / 2).coerceIn(margin, maxLeft)
        val estimatedH = DensityUtils.dpToPx(160f)
        val maxTop = (anchorRoot.height - estimatedH).coerceAtLeast(margin)
        // The card sits 6dp below the touch and is pushed up so an estimated 160dp height fits in
        // the root; only this upper clamp applies to topM.
        val topM = (touchRawY.toInt() - loc[1] + DensityUtils.dpToPx(6f)).coerceAtMost(maxTop)
        // The card's height is fixed at 136dp, while the vertical clamp above uses the larger
        // 160dp estimate.
        val lp = FrameLayout.LayoutParams(popupW, DensityUtils.dpToPx(136f))
        lp.leftMargin = leftM; lp.topMargin = topM
        card.layoutParams = lp
        // Taps on the full-screen root outside the card close the menu, and making the root
        // focusable lets it receive the back key.
        root.setOnClickListener { dismiss() }
        root.isFocusable = true
        root.setOnKeyListener { _, kc, ev ->
            if (kc == KeyEvent.KEYCODE_BACK && ev.action == KeyEvent.ACTION_UP) { dismiss(); true } else false
        }

        // The window matches the parent size and is translucent, so everything around the card
        // stays visible while the root still catches outside taps.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        )
        params.token = anchor.windowToken
        popupView = root
        // The identity check keeps a newer root that has already replaced this one from being
        // cleared by a late detach.
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) { if (popupView === v) popupView = null }
        })
        // If addView throws, popupView is reset so a later dismiss() does not try to remove a view
        // that was never added.
        runCatching { activity.windowManager.addView(root, params) }.onFailure { popupView = null }
    }

    fun dismiss() {
        // popupView is cleared before removal, so the detach callback and repeated calls find
        // nothing to do; errors from removeView are swallowed.
        val v = popupView ?: return; popupView = null
        runCatching { (v.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.removeView(v) }
    }
}
