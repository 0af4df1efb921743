/*
 * Builds the shared pieces of tool cards: a code-detail view with a copy button, plus helpers that
 * open links. createCodeDetailView inflates the layout, sets the label and content and wires the
 * copy button, whose click puts the content on the clipboard and shows a check icon for two
 * seconds before restoring the copy icon. handleLink sends http(s) links to an in-app web page and
 * dumate links to SchemeService, reporting whether the link was handled; openExternal hands a URL
 * to the system instead.
 */
package tool.render

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bridge.UrlValidator
import com.baidu.dumate.scheme.SchemeResult
import com.baidu.dumate.scheme.SchemeService
import com.baidu.tzeditor.base.utils.ToastUtils

/**
 * 工具卡复制 / 跳转等共享 UI 原语——各工具 renderer 的 `render` 内部调用，不是独立渲染入口。
 */
object ToolViews {
    /**
     * One handler and one reset runnable are created per button and captured by its listener, so
     * repeated clicks cancel the same pending reset.
     */
    private fun bindCopyButton(button: ImageButton, label: String, content: String) {
        // Bound to the main looper so the icon reset runs on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        val resetRunnable = Runnable { resetCopyIcon(button) }
        button.setOnClickListener {
            copyToClipboard(button, label, content, handler, resetRunnable, it)
        }
    }

    private fun resetCopyIcon(button: ImageButton) {
        button.setImageResource(R.drawable.ic_copy)
    }

    private fun copyToClipboard(
        button: ImageButton,
        label: String,
        content: String,
        handler: Handler,
        resetRunnable: Runnable,
        view: View
    ) {
        val ctx = button.context
        // as? gives null when the service is not a ClipboardManager; the copy is then skipped but
        // the icon still changes.
        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText(label, content))
        // Removing the pending reset restarts the 2000 ms timer: clicks at 0 and 1500 ms restore
        // the icon at 3500 ms, not at 2000.
        handler.removeCallbacks(resetRunnable)
        button.setImageResource(R.drawable.ic_check_black)
        handler.postDelayed(resetRunnable, 2000)
    }

    internal fun createCodeDetailView(context: Context, label: String, content: String): View {
        // Inflated with no parent, so the layout params are set explicitly below.
        val view = LayoutInflater.from(context).inflate(R.layout.view_tool_code_detail, null, false) as LinearLayout
        view.layoutParams = LinearLayout.LayoutParams(LayoutUtils.width(), LayoutUtils.height()).apply {
            leftMargin = LayoutUtils.dp(context, 12.5f)
            rightMargin = LayoutUtils.dp(context, 12.5f)
            topMargin = LayoutUtils.dp(context, 4.5f)
        }
        // Children are clipped to the view's outline, such as a rounded background shape.
        view.clipToOutline = true
        view.findViewById<TextView>(R.id.tool_detail_label).setText(label)
        val copyButton = view.findViewById<ImageButton>(R.id.tool_detail_copy)
        bindCopyButton(copyButton, label, content)
        view.findViewById<TextView>(R.id.tool_detail_text).apply {
            setText(content)
            // The extra spacing is the target line height minus the font's natural spacing: if sp
            // gives 66 and fontSpacing is 57, 9 is added, so lines sit 66 apart.
            setLineSpacing(LayoutUtils.sp(context, 22) - paint.fontSpacing, 1.0f)
        }
        return view
    }

    /**
     * 工具卡链接派发：`http(s)` 走 [DuMateWebActivity] 打开，`dumate://` 走 [SchemeService] 路由，
     * 返回是否派发成功；非法 / 解析失败返回 false。
     */
    internal fun handleLink(context: Context, url: String): Boolean {
        if (url.isEmpty()) return false
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        when (uri.scheme?.lowercase()) {
            "http", "https" -> {
                // The home action button is shown only when UrlValidator rejects the URL.
                DuMateWebActivity.openWebPage(context, url, showHomeActionButton = !UrlValidator.isAllowedUrl(url))
                return true
            }
            "dumate" -> {
                // Counts as handled only when dispatch returns SchemeResult.Success.
                return SchemeService.dispatch(uri) is SchemeResult.Success
            }
            else -> return false
        }
    }

    /**
     * 用系统 `ACTION_VIEW` 打开链接；打开失败时 toast 提示。
     */
    internal fun openExternal(context: Context, url: String) {
        // Any throwable from building the intent or starting it, for example when no app handles
        // the URL, ends in a toast instead of a crash.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // NEW_TASK lets this start an activity from a context that is not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            ToastUtils.show("无法打开链接")
        }
    }
}
