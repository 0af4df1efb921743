/*
 * Formats file cards: it picks a subtitle from a PersonalArtifactBean, formats byte counts, picks
 * an icon from the fileType or the extension, and shortens long names in the middle.
 * applyEllipsisOnLayout registers a one-shot layout listener, which measures the real TextView
 * width and then calls ellipsizeMiddle. ellipsizeMiddle uses extensionRegex to keep the extension,
 * and can call insertZeroWidthSpaces to let the kept prefix wrap.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.text.TextPaint
import android.view.View
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.bean.PersonalArtifactBean
import java.util.Locale
import kotlin.math.floor

/**
 * 文件类卡片的展示格式化工具：中间省略文件名（保留扩展名）、
 * 文件大小格式化、按扩展名 / fileType 选择图标。
 */
object FileDisplayFormatter {

    /**
     * Matches a trailing dot plus 1 to 8 ASCII letters or digits: "a.tar.gz" gives ".gz", while a
     * name ending in a longer run after its last dot gets no match.
     */
    private val extensionRegex = Regex("\\.(?:[A-Za-z0-9]{1,8})$")

    /**
     * 在 TextView 完成布局后做一次中间省略：
     * 可用宽度为 TextView 宽度 × ratio，文本超宽时替换为省略后的显示名。
     */
    fun applyEllipsisOnLayout(tv: TextView, raw: String, ratio: Int, insertBreaks: Boolean) {
        // The listener removes itself on its first callback, so a first layout with zero width
        // leaves the text unshortened.
        tv.addOnLayoutChangeListener(EllipsizeOnLayoutListener(tv, ratio, raw, insertBreaks))
    }

    private class EllipsizeOnLayoutListener(
        private val textView: TextView,
        private val maxWidth: Int,
        private val text: String,
        private val insertBreaks: Boolean,
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
        ) {
            // 只处理一次
            v.removeOnLayoutChangeListener(this)
            val availableWidth = textView.width
            if (availableWidth <= 0) return // 宽度未就绪
            // The ratio multiplies the view width, so ratio 2 on a 300 px view gives a 600 px
            // budget, about two lines.
            val widthPx = availableWidth * maxWidth
            if (textView.paint.measureText(text) <= widthPx) return
            val displayName = ellipsizeMiddle(text, textView.paint, widthPx, insertBreaks)
            // Comparing plain strings skips a setText when the shortened name is already shown.
            if (displayName.toString() != textView.text.toString()) {
                textView.text = displayName
            }
        }
    }


    /**
     * 构造卡片副标题：有扩展名时为 [ 扩展名大写 · 文件大小 ]；
     * mcp-app / webpage 类型用链接；否则仅显示文件大小。
     */
    fun buildFileSubtitle(bean: PersonalArtifactBean, filename: String): String {
        // bean.fileExtension wins; otherwise the text after the last dot, or "" when the filename
        // has no dot.
        val ext = bean.fileExtension ?: filename.substringAfterLast('.', "")
        if (ext.isNotBlank()) {
            // ".pdf" becomes "PDF"; Locale.US keeps the uppercasing from depending on the device
            // locale.
            val typeLabel = ext.trimStart('.').uppercase(Locale.US)
            return buildString {
                append(typeLabel)
                bean.size?.let { append(" · ").append(formatFileSize(it.toLong())) }
            }
        }
        // 外部文件
        if (bean.fileType == "mcp-app" || bean.fileType == "webpage") {
            // Only reached when no extension was found; edit, preview and download URLs are tried
            // in that order.
            val url = bean.editUrl
                ?: bean.previewUrl
                ?: bean.downloadUrl
            if (!url.isNullOrBlank()) return url
        }
        return bean.size?.let { formatFileSize(it.toLong()) } ?: ""
    }

    fun formatFileSize(bytes: Long): String {
        // Values under 1024 stay in bytes, e.g. 1023 gives "1023 B".
        if (bytes < 1024L) return "$bytes B"
        var size = bytes.toDouble()
        val units = arrayOf("KB", "MB", "GB")
        var unitIndex = -1
        // 1536 divides once to 1.5 at index 0, giving "1.50 KB"; the cap at index 2 keeps very
        // large sizes in GB, e.g. "2048.00 GB".
        while (size >= 1024.0 && unitIndex < 2) {
            size /= 1024
            unitIndex++
        }
        // 保留两位小数，向下截断
        val truncated = floor(size * 100) / 100
        return String.format(Locale.US, "%.2f", truncated) + " " + units[unitIndex]
    }

    /**
     * 在字符之间插入零宽空格 \u200B，
     * 允许文件名出现在单行容器时，按字符拆分后能自然换行。
     */
    fun insertZeroWidthSpaces(text: String?): CharSequence {
        val raw = text ?: ""
        if (raw.length <= 1) return raw
        // Capacity 2n-1 fits n characters and the n-1 separators, e.g. "abc" becomes a, ZWSP, b,
        // ZWSP, c.
        val sb = StringBuilder(raw.length * 2 - 1)
        for (i in raw.indices) {
            if (i > 0) sb.append('\u200B')
            sb.append(raw[i])
        }
        return sb.toString()
    }

    /**
     * 按扩展名 / fileType 选大类图标
     */
    fun resolveFileIcon(filename: String, fileType: String?): Int {
        // The checks run in order: mcp-app always gets the link icon, an .html or .htm name gets
        // the code icon even for webpage, and other webpage items get the html icon.
        if (fileType == "mcp-app") return R.drawable.ic_file_type_link
        if (filename.endsWith(".html", true) || filename.endsWith(".htm", true)) {
            return R.drawable.ic_file_type_code
        }
        if (fileType == "webpage") return R.drawable.ic_file_type_html
        return resolveIconByExtension(filename)
    }

    fun resolveIconByExtension(filename: String): Int {
        // Lowercasing lets "PDF" match; a name without a dot yields "" and the common icon.
        val ext = filename.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "pdf" -> R.drawable.ic_file_type_pdf
            "doc", "docx" -> R.drawable.ic_file_type_word
            "xls", "xlsx" -> R.drawable.ic_file_type_xlsx
            "ppt", "pptx" -> R.drawable.ic_file_type_ppt
            "zip", "rar", "7z" -> R.drawable.ic_file_type_zip
            "csv" -> R.drawable.ic_file_type_csv
            "txt" -> R.drawable.ic_file_type_txt
            "md" -> R.drawable.ic_file_type_markdown
            "json" -> R.drawable.ic_file_type_json
            "png", "jpg", "jpeg", "gif", "webp" -> R.drawable.ic_file_type_image
            "mp4", "mov", "avi" -> R.drawable.ic_file_type_video
            "mp3", "wav", "aac" -> R.drawable.ic_file_type_music
            "html", "htm" -> R.drawable.ic_file_type_html
            "web" -> R.drawable.ic_file_type_link
            "js", "ts", "kt", "py", "java", "go", "rs" -> R.drawable.ic_file_type_code
            else -> R.drawable.ic_file_type_common
        }
    }

    /**
     * 中间省略：超宽时显示 "前缀…后缀"，后缀保留扩展名及其前 6 个字符。
     * @param insertBreaks 是否在前缀字符间插入零宽空格以允许自然换行
     */
    fun ellipsizeMiddle(raw: String, paint: TextPaint, containerPx: Int, insertBreaks: Boolean): CharSequence {
        if (raw.isEmpty() || paint.measureText(raw) <= containerPx) {
            return raw
        }
        val extMatch = extensionRegex.find(raw)
        val ext = extMatch?.value ?: ""
        // 后缀取扩展名 + 其前 6 个字符，无扩展名时取末尾 6 个字符
        val suffix = if (extMatch != null)
            // For "quarterly_report_final.pdf" the suffix is "_final.pdf": the four-character
            // extension plus the six characters before it.
            raw.takeLast(ext.length + 6)
        else
            raw.takeLast(6)

        val ellipsis = "…"

        var lo = 0
        // hi is the longest prefix that avoids repeating suffix characters; when raw is no longer
        // than the suffix, hi is 0 and the result is "…" plus the whole name.
        var hi = raw.length - suffix.length
        while (lo < hi) {
            // Rounding mid up makes lo = mid always advance, so the search ends at the longest
            // prefix that fits, or at 0 when even "…" plus the suffix is too wide.
            val mid = (lo + hi + 1) / 2
            val prefix = raw.take(mid)
            val hit = prefix + ellipsis + suffix
            if (paint.measureText(hit) <= containerPx) lo = mid else hi = mid - 1
        }

        // Zero-width spaces go in only after measuring, and only in the prefix.
        val prefix = raw.take(lo).let { if (insertBreaks) insertZeroWidthSpaces(it).toString() else it }
        return "$prefix$ellipsis$suffix"
    }
}
