/*
 * Shows a web page in a dialog, either as a bottom sheet whose window is the sheet's height or as
 * a full-window overlay in which the sheet slides up from below. show() inflates the layout, then
 * wires the title, background, close button and a WebViewManager, then configures the window, and
 * finally sizes the layout for the chosen mode. Every close path sets closeReason before calling
 * dismiss(). notifyClosed reports that reason to onClosed at most once, whether the dialog closes
 * through dismissDialog or through the dismiss listener, and the listener also destroys the web
 * controller.
 */
package com.baidu.dumate.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.bridge.WebViewBridgeHandler
import com.baidu.dumate.bridge.WebViewManager

class HalfSheetDialog(
    private val activity: Activity,
    private val config: Config,
    private val bridgeListener: WebViewBridgeHandler.WebOpener?,
    private val onClosed: (reason: String) -> Unit,
) : Dialog(activity, R.style.BottomSheetDialog) {

    /**
     * height is a fraction of screen height when in (0, 1], dp when above 1, and otherwise falls
     * back to 0.72. titleBarHeight is in dp and is ignored unless positive and finite.
     */
    data class Config(
        val url: String,
        val height: Double = 0.72,
        val title: String = "",
        val closeIconType: Int = 0,
        val useFullScreen: Boolean = false,
        val titleBarHeight: Double = 0.0,
        val dialogBgColor: String = "",
        val useLoading: Boolean = false,
    )

    private var webController: WebViewManager? = null
    /**
     * Both dismissDialog and the dismiss listener call notifyClosed, so this flag keeps onClosed
     * to one call.
     */
    private var closeNotified = false
    /**
     * Set once the slide-out starts, so a second dismiss() during the animation takes the else
     * path and closes at once instead of restarting the animation.
     */
    private var dismissing = false

    // Set before every dismiss() call; read in onDismiss to report the correct reason.
    private var closeReason: String = "dismiss"

    // Parse once; null means not set or not a valid color.
    private val parsedBgColor: Int? by lazy {
        config.dialogBgColor.trim().takeIf { it.isNotEmpty() }?.let {
            try { Color.parseColor(it) } catch (_: Throwable) { null }
        }
    }

    // Re-run height clamp whenever the root layout changes.
    private val sheetHeightLayoutListener = View.OnLayoutChangeListener {
            // Attached only in full-screen mode, so this keeps the sheet no taller than the root
            // after every relayout, such as a keyboard resize.
            phoneView, _, _, _, _, _, _, _, _ ->
        val layout = sheet() ?: return@OnLayoutChangeListener
        fitSheetHeight(phoneView, layout)
    }

    override fun show() {
        // The layout must be inflated first because setupContent and the layout methods look views
        // up by id.
        setContentView(R.layout.dialog_dumate_webview)
        setupContent()
        configureWindow()
        super.show()
        // The window sizing and sheet layout are applied only after super.show() has run.
        applyLayout()
    }

    private fun applyLayout() {
        if (config.useFullScreen) applyFullScreenLayout() else applyBottomSheetLayout()
    }

    override fun dismiss() {
        // In full-screen mode the sheet slides down by its own height over 250 ms before closing.
        // If the sheet has no height yet, it closes immediately.
        if (config.useFullScreen && !dismissing) {
            val layout = sheet()
            if (layout != null && layout.height > 0) {
                dismissing = true
                layout.animate()
                    .translationY(layout.height.toFloat())
                    .setDuration(250)
                    .withEndAction { dismissAfterAnimation() }
                    .start()
            } else {
                dismissDialog()
            }
        } else {
            dismissDialog()
        }
    }

    private fun dismissAfterAnimation() {
        dismissDialog()
    }

    private fun configureWindow() {
        window?.let { win ->
            win.setGravity(Gravity.BOTTOM)
            win.decorView.setPadding(0, 0, 0, 0)
            if (config.useFullScreen) {
                // The sheet animates itself in full-screen mode, so the window animation is off
                // and its background is transparent so only the sheet is painted.
                win.setWindowAnimations(0)
                win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            } else {
                win.setWindowAnimations(R.style.CustomBottomDialogAnimator)
            }
        }
    }

    private fun applyFullScreenLayout() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val root = findViewById<View>(R.id.dumateWebviewDialogRoot) ?: return
        val layout = sheet() ?: return

        // A tap on the root area closes the dialog with reason "dismiss".
        root.setOnClickListener { closeReason = "dismiss"; dismiss() }
        root.addOnLayoutChangeListener(sheetHeightLayoutListener)
        // Returns early while the root is unmeasured, and the layout listener applies the height
        // once bounds exist.
        fitSheetHeight(root, layout)
        // Slide in from below after layout bounds are computed.
        layout.post { slideInSheet(layout) }
    }

    private fun fitSheetHeight(phoneView: View, layout: View) {
        val rootH = phoneView.height
        if (rootH <= 0) return
        // With a 2000 px screen and height 0.72, the target is 1440. If the root is only 1200 px
        // high, the sheet is clamped to 1200.
        val clamped = computeSheetHeight().coerceAtMost(rootH)
        val params = layout.layoutParams ?: return
        // Skipping an unchanged height avoids reassigning layoutParams, which would request
        // another layout and fire the listener again.
        if (params.height == clamped) return
        params.height = clamped
        layout.layoutParams = params
    }

    private fun slideInSheet(layout: LinearLayout) {
        val h = layout.height
        // An unmeasured sheet is shown in place without the slide-in.
        if (h <= 0) return
        layout.translationY = h.toFloat()
        layout.animate().translationY(0f).setDuration(250).start()
    }

    private fun applyBottomSheetLayout() {
        window?.let {
            // In bottom-sheet mode the window itself has the sheet height, and the sheet fills it.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, computeSheetHeight())
            it.decorView.setPadding(0, 0, 0, 0)
            val attrs = it.attributes
            attrs.y = 0
            it.attributes = attrs
        }
        sheet()?.let { layout ->
            val params = layout.layoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            layout.layoutParams = params
        }
    }

    /**
     * On a 2000 px screen: 0.2 is raised to 0.3, giving 600. 0.5 gives 1000. 400 dp at density 3
     * gives 1200 px, which lies inside [600, 1840]. Zero, negative or NaN falls to the else branch
     * and gives 1440.
     */
    private fun computeSheetHeight(): Int {
        val heightPx = activity.resources.displayMetrics.heightPixels
        return when {
            config.height > 0.0 && config.height <= 1.0 ->
                (heightPx * config.height.coerceIn(0.3, 0.92)).toInt()
            config.height > 1.0 -> {
                val px = (config.height * activity.resources.displayMetrics.density).toInt()
                px.coerceIn((heightPx * 0.3).toInt(), (heightPx * 0.92).toInt())
            }
            else -> (heightPx * 0.72).toInt()
        }
    }

    private fun setupContent() {
        findViewById<TextView>(R.id.dumateWebviewDialogTitle).text = config.title

        applyTitleBarHeight()
        applyBackground()

        val closeButton = findViewById<ImageView>(R.id.dumateWebviewDialogClose)
        closeButton.setImageResource(closeIconRes())
        closeButton.setOnClickListener { closeReason = "close_button"; dismiss() }

        val webView = findViewById<WebView>(R.id.dumateWebviewDialogWebView)
        val loadingView = findViewById<View>(R.id.dumateWebviewDialogLoading)
        // The loading view is hidden again by loadStateCallback.
        if (config.useLoading) loadingView?.visibility = View.VISIBLE

        val schemeHandler = object : WebViewManager.SchemeHandler {
            override fun handleCustomUri(uri: Uri): Boolean = false
            override fun onCallback(callback: String) {
                // Report a height of 0 to the page's callback.
                webView.evaluateJavascript("javascript:${callback}('{\"height\":0}')", null)
            }
            override fun onCloseWebview() { closeReason = "jsb_close"; dismiss() }
        }

        // activity::runOnUiThread is handed to the manager as its way to post work to the main
        // thread.
        val wvm = WebViewManager(webView, activity::runOnUiThread)
        wvm.setConfig(
            WebViewManager.Config(
                activity = activity,
                schemeHandler = schemeHandler,
                webOpener = bridgeListener,
                closeCallback = { closeReason = "jsb_close"; dismiss(); true },
                showTitleBar = false,
                loadStateCallback = { loadingView?.visibility = View.GONE },
            )
        )
        // Apply background color to the WebView.
        parsedBgColor?.let { webView.setBackgroundColor(it) }
        wvm.attachActivity(activity)
        wvm.loadTrustedUrl(config.url)
        webController = wvm

        // Cancel resets the close reason, so onDismiss reports the correct reason.
        setOnCancelListener { closeReason = "dismiss" }
        // Catches closes that bypass dismissDialog, such as a cancel, reports the reason, and
        // releases the WebViewManager.
        setOnDismissListener { dismissAndNotify() }
    }

    private fun applyBackground() {
        val bgColor = parsedBgColor ?: return
        val layout = sheet() ?: return

        // Rounded top corners, square bottom.
        val radius = 16 * activity.resources.displayMetrics.density
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top corners are rounded.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            setColor(bgColor)
        }
        layout.background = drawable

        // Paint the WebView container with the same color.
        findViewById<View>(R.id.dumateWebviewDialogWebContainer)
            ?.setBackgroundColor(bgColor)
    }

    private fun applyTitleBarHeight() {
        val height = config.titleBarHeight
        // Leaves the layout's own title bar height in place.
        if (height.isInfinite() || height.isNaN() || height <= 0.0) return
        val titleBar = findViewById<View>(R.id.dumateWebviewDialogTitleBar) ?: return
        val params = titleBar.layoutParams ?: return
        // For example, 44 dp at density 3 gives 132 px.
        params.height = (height * activity.resources.displayMetrics.density).toInt()
        titleBar.layoutParams = params
    }

    private fun dismissDialog() {
        notifyClosed(closeReason)
        // Any exception thrown by super.dismiss() is swallowed, and onClosed has already been
        // notified before it.
        runCatching { super.dismiss() }
    }

    private fun dismissAndNotify() {
        notifyClosed(closeReason)
        webController?.destroy()
        webController = null
    }

    private fun notifyClosed(reason: String) {
        if (closeNotified) return
        closeNotified = true
        onClosed(reason)
    }

    /**
     * Type 1 selects the unexpand icon, and any other value selects the close icon.
     */
    private fun closeIconRes(): Int = when (config.closeIconType) {
        1 -> R.drawable.ic_dialog_unexpand
        else -> R.drawable.ic_dialog_points_close
    }

    private fun sheet(): LinearLayout? = findViewById(R.id.dumateWebviewDialogSheet)

    companion object
}
