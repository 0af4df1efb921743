package sandbox

import com.baidu.dumate.conversation.ui.browser.BrowserSandboxOpenContext

/** 打开浏览器沙箱的请求参数。 */
data class BrowserSandboxOpenRequest(
    val context: BrowserSandboxOpenContext,
    val url: String,
    val halfScreen: Boolean
)
