/*
 * Serves as the web opener for a bridge handler: when a page asks to open a URL, it dismisses the
 * half-sheet dialog in dialogRef and opens that URL in the activity's browser sandbox.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bridge.WebBridge
import com.baidu.dumate.bridge.WebViewBridgeHandler
import com.baidu.dumate.conversation.ui.browser.BrowserSandboxOpenContext
import com.baidu.dumate.widget.dialog.HalfSheetDialog
import java.util.UUID
import kotlin.jvm.internal.Ref
import sandbox.BrowserSandboxOpenRequest

/** 浏览器沙箱打开弹窗回调：在 tryOpen 时关闭 dialog 并触发 openBrowserSandbox。 */
class BrowserOpenCallback(
    private val dialogRef: Ref.ObjectRef<HalfSheetDialog?>,
    private val request: BrowserSandboxOpenRequest,
    private val activity: DuMateChatActivity,
) : WebViewBridgeHandler.WebOpener {
    override fun tryOpen(
        url: String,
        title: String,
        animated: Boolean,
        transparent: Boolean,
        level: Int,
        immersive: Boolean,
        theme: String,
        presentMode: String,
        bridge: WebBridge,
    ): Boolean {
        // dialogRef is read at call time, so a dialog assigned after this object is built is still
        // dismissed, and a null element is skipped.
        dialogRef.element?.dismiss()
        // Every open gets a fresh requestId, and activeTakeover is forced true; other fields come
        // from request.context.
        val context: BrowserSandboxOpenContext = request.context.copy(
            requestId = UUID.randomUUID().toString(),
            activeTakeover = true
        )
        activity.openBrowserSandbox(context, url)
        // Every open is reported as handled; of the incoming parameters, only url is used.
        return true
    }
}
