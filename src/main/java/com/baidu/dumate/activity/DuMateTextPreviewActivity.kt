/*
 * Shows a read-only preview of text loaded from a content URI, with a title based on whether the
 * text was pasted or came from a named file. Callers launch it through the companion start method,
 * which packs the URI, name, size and pasted flag into intent extras under the private keys that
 * onCreate reads back. onCreate then pushes the title bar below the status bar, reads the whole
 * text through the content resolver and shows a toast when nothing was read.
 */
package com.baidu.dumate.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.widget.FileNameFormatter
import com.baidu.tzeditor.base.utils.ToastUtils

class DuMateTextPreviewActivity : DuMateBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dumate_text_preview_activity)
        this.window.statusBarColor = Color.WHITE
        this.window.navigationBarColor = Color.WHITE

        val uri = intent.getParcelableExtra<Uri?>(Launcher.extra_uri)
        val fileName = intent.getStringExtra(Launcher.extra_file_name) ?: ""
        // A missing size extra reads as 0; the size is only shown for pasted text, the one case
        // with a visible subtitle.
        val fileSize = intent.getLongExtra(Launcher.extra_file_size, 0L)
        val isPastedText = intent.getBooleanExtra(Launcher.extra_is_pasted_text, false)

        val titleBar = findViewById<View>(R.id.dumate_text_preview_title_bar)
        val tvTitle = findViewById<TextView>(R.id.dumate_text_preview_tv_title)
        val tvSubtitle = findViewById<TextView>(R.id.dumate_text_preview_tv_subtitle)
        val tvContent = findViewById<TextView>(R.id.dumate_text_preview_tv_content)

        // 动态设置 titleBar 的 topMargin 为状态栏高度
        val statusBarHeight = getStatusBarHeight()
        val titleBarParams = titleBar.layoutParams as ViewGroup.MarginLayoutParams
        titleBarParams.topMargin = statusBarHeight
        titleBar.layoutParams = titleBarParams

        // 设置标题
        val displayTitle = when {
            isPastedText -> "已粘贴文本内容"
            fileName.isNotBlank() -> fileName
            else -> "文本内容"
        }
        tvTitle.text = displayTitle

        // 返回按钮
        findViewById<ImageView>(R.id.dumate_text_preview_iv_back).setOnClickListener { finish() }

        // 读取文本内容
        val textContent = uri?.let { readTextFromUri(it) } ?: ""
        tvContent.text = textContent

        // 设置副标题（仅对粘贴文本显示）
        if (isPastedText) {
            tvSubtitle.visibility = View.VISIBLE
            // Joins the formatted byte size and the character count; for example, a 5-character
            // paste shows the formatted size, a middle dot, then "5 字符".
            tvSubtitle.text = "${FileNameFormatter.formatSize(fileSize)}·${textContent.length} 字符"
        } else {
            tvSubtitle.visibility = View.GONE
        }

        // One toast covers a missing URI, a failed read and a truly empty file alike.
        if (uri == null || textContent.isEmpty()) {
            ToastUtils.showText("文本内容为空")
        }
    }

    @SuppressLint("InternalInsetResource")
    fun getStatusBarHeight(): Int {
        // Looks up the platform's internal status bar dimension by name; if it is absent, the
        // result is 0 and the title bar gets no top margin.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Reads the whole stream into memory as UTF-8 text, and use closes both the stream and the
     * reader. It returns null if the resolver returns no stream or if opening or reading throws.
     */
    fun readTextFromUri(uri: Uri): String? = runCatching {
        contentResolver.openInputStream(uri)?.use { inputStream ->
            inputStream.bufferedReader().use { it.readText() }
        }
    }.getOrNull()

    companion object Launcher {
        fun start(context: Context, uri: Uri, fileName: String, fileSize: Long, isPastedText: Boolean) {
            val intent = Intent(context, DuMateTextPreviewActivity::class.java)
            intent.putExtra(extra_uri, uri)
            intent.putExtra(extra_file_name, fileName)
            intent.putExtra(extra_file_size, fileSize)
            intent.putExtra(extra_is_pasted_text, isPastedText)
            context.startActivity(intent)
        }

        // The keys are private, so start is the only way code outside this class can build a
        // matching intent.
        private const val extra_uri = "extra_uri"
        private const val extra_file_name = "extra_file_name"
        private const val extra_file_size = "extra_file_size"
        private const val extra_is_pasted_text = "extra_is_pasted_text"
    }
}
