package com.baidu.dumate.conversation.ui

import org.json.JSONArray
import org.json.JSONObject

object MarkdownPreprocessor {
    // Access-ordered LRU map holding at most 100 entries.
    private val cache = object : LinkedHashMap<Long, String>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, String>): Boolean {
            return size > 100
        }
    }

    fun preprocess(markdown: String): String {
        return renderSegments(markdown)
    }

    fun preprocessMath(markdown: String, escapeDollars: Boolean): String {
        if (markdown.isEmpty()) return markdown
        val prepared = if (escapeDollars) escapeUnpairedDollar(markdown) else markdown
        return renderSegments(prepared)
    }

    private fun renderSegments(text: String): String {
        val segments = splitFences(text)
        val out = StringBuilder(text.length + 16)
        segments.forEach { segment ->
            if (segment.isFence) {
                if (segment.lang.equals("file-export", ignoreCase = true)) {
                    out.append(renderExportBlock(segment.body))
                } else {
                    out.append(segment.raw)
                }
            } else {
                val cleaned = sanitizeLinks(escapeHtmlTags(segment.raw))
                val fixed = fixOperatorName(fixEnvironmentStars(cleaned))
                out.append(fixed)
            }
        }
        return out.toString()
    }

    private fun escapeUnpairedDollar(text: String): String {
        if (!text.contains('$')) return text
        val segments = collectTextRanges(text)
        if (segments.isEmpty()) return text
        val unescaped = findUnpairedDollar(text, segments) ?: return text
        return StringBuilder(text.length + 2)
            .append(text, 0, unescaped)
            .append('\\')
            .append(text, unescaped, text.length)
            .toString()
    }

    private fun countBackticks(text: String, start: Int): Int {
        var count = 0
        while (start + count < text.length && text[start + count] == '`') count += 1
        return count
    }

    // Index ranges of the text that lie outside closed code fences.
    private fun collectTextRanges(text: String): List<IntRange> {
        val length = text.length
        if (length == 0) return emptyList()
        val ranges = mutableListOf<IntRange>()
        var index = 0
        while (index < length) {
            val openIndex = findFenceOpen(text, index)
            if (openIndex < 0) {
                ranges.add(index..(length - 1))
                break
            }
            if (openIndex > index) ranges.add(index..(openIndex - 1))
            val ticks = countBackticks(text, openIndex)
            val firstNewline = text.indexOf('\n', openIndex)
            if (firstNewline < 0) break
            val closeIndex = findClosingFence(text, firstNewline + 1, ticks)
            if (closeIndex < 0) break
            val afterClose = text.indexOf('\n', closeIndex)
            index = if (afterClose < 0) length else afterClose + 1
        }
        return ranges
    }

    private fun findFenceOpen(text: String, fromIndex: Int): Int {
        val length = text.length
        var cursor = fromIndex
        while (cursor < length) {
            val atLineStart = cursor == 0 || text[cursor - 1] == '\n'
            if (atLineStart && cursor + 2 < length) {
                if (text[cursor] == '`' && text[cursor + 1] == '`' && text[cursor + 2] == '`') {
                    return cursor
                }
            }
            cursor += 1
        }
        return -1
    }

    private fun findClosingFence(text: String, fromIndex: Int, minCount: Int): Int {
        val length = text.length
        var cursor = fromIndex
        while (cursor < length) {
            val atLineStart = cursor == 0 || text[cursor - 1] == '\n'
            if (atLineStart) {
                val ticks = countBackticks(text, cursor)
                if (ticks >= minCount) {
                    val lineEnd = cursor + minCount
                    var rest = lineEnd
                    while (rest < length && text[rest] == '`') rest += 1
                    while (rest < length && (text[rest] == ' ' || text[rest] == '\t')) rest += 1
                    if (rest >= length || text[rest] == '\n') return cursor
                }
            }
            cursor += 1
        }
        return -1
    }

    // Position of a lone "$$" (checked first) or a lone "$" whose delimiter count is odd, or null.
    private fun findUnpairedDollar(text: String, textRanges: List<IntRange>): Int? {
        var inDouble = -1
        textRanges.forEach { range ->
            var i = range.first
            while (i <= range.last) {
                val ch = text[i]
                if (ch == '\\') {
                    i += 2
                } else if (ch == '$' && i + 1 <= range.last && text[i + 1] == '$') {
                    inDouble = if (inDouble < 0) i else -1
                    i += 2
                } else {
                    i += 1
                }
            }
        }
        if (inDouble >= 0) return inDouble
        var inSingle = -1
        textRanges.forEach { range ->
            var i = range.first
            while (i <= range.last) {
                val ch = text[i]
                if (ch == '\\') {
                    i += 2
                } else if (ch == '$') {
                    if (i + 1 <= range.last && text[i + 1] == '$') {
                        i += 2
                    } else {
                        inSingle = if (inSingle < 0) i else -1
                        i += 1
                    }
                } else {
                    i += 1
                }
            }
        }
        return if (inSingle >= 0) inSingle else null
    }

    private val tableSeparatorPattern = Regex("^\\s*\\|?\\s*:?-{3,}:?\\s*(\\|\\s*:?-{3,}:?\\s*)+\\|?\\s*$")
    private val linkPattern = Regex("(?<!!)\\[([^\\]]*)\\]\\(([^)\\s]+)(?:\\s+\"[^\"]*\")?\\)")
    private val imagePattern = Regex("!\\[([^\\]]*)\\]\\(([^)\\s]+)(?:\\s+\"[^\"]*\")?\\)")
    private val htmlTagPattern = Regex("<\\s*/?\\s*(script|iframe|object|embed|style|link|meta)(\\s[^>]*)?>?", RegexOption.IGNORE_CASE)

    private fun escapeHtmlTags(text: String): String {
        if (text.isEmpty() || !text.contains('<')) return text
        return htmlTagPattern.replace(text) { match ->
            "&lt;" + match.value.substring(1)
        }
    }

    private val mathEnvironments = setOf(
        "align*",
        "alignat*",
        "flalign*",
        "gather*",
        "multline*",
        "eqnarray*",
        "cases*",
        "equation*"
    )
    private val beginEndPattern = Regex("\\\\(begin|end)\\{([^{}]*)\\}")

    private fun fixEnvironmentStars(text: String): String {
        if (!text.contains('*')) return text
        return beginEndPattern.replace(text) { match ->
            val name = match.groupValues[2].trim()
            if (name in mathEnvironments) {
                "\\${match.groupValues[1]}{${name.dropLast(1)}}"
            } else {
                match.value
            }
        }
    }

    private val operatorNamePattern = Regex("\\\\operatorname\\*\\s*\\{([^{}]*)\\}")

    private fun fixOperatorName(text: String): String {
        if (!text.contains("operatorname")) return text
        val withLimits = operatorNamePattern.replace(text) { match ->
            val content = match.groupValues[1]
            "\\mathop{\\mathrm{$content}}\\limits"
        }
        return withLimits.replace("\\operatorname*", "\\operatorname")
    }

    private fun sanitizeLinks(text: String): String {
        if (text.isEmpty()) return text
        if (!text.contains("javascript:", ignoreCase = true) && !text.contains("data:", ignoreCase = true)) {
            return text
        }
        val withoutImages = imagePattern.replace(text) { match ->
            val alt = match.groupValues[1]
            val url = match.groupValues[2].trim()
            if (isUnsafeUrl(url, allowDataImages = true)) {
                "![$alt]()"
            } else {
                match.value
            }
        }
        return linkPattern.replace(withoutImages) { match ->
            val label = match.groupValues[1]
            val url = match.groupValues[2].trim()
            if (isUnsafeUrl(url, allowDataImages = false)) {
                "[$label]"
            } else {
                match.value
            }
        }
    }

    private fun isUnsafeUrl(url: String, allowDataImages: Boolean): Boolean {
        val lowered = url.lowercase().trimStart()
        if (lowered.startsWith("javascript:")) return true
        if (lowered.startsWith("data:")) {
            if (!allowDataImages) return true
            return !lowered.startsWith("data:image/")
        }
        return false
    }

    private data class Segment(
        val raw: String,
        val isFence: Boolean,
        val lang: String,
        val body: String
    )

    private fun splitFences(text: String): List<Segment> {
        val segments = mutableListOf<Segment>()
        val length = text.length
        var index = 0
        while (index < length) {
            val openIndex = findFenceOpen(text, index)
            if (openIndex < 0) {
                segments.add(Segment(text.substring(index), false, "", ""))
                break
            }
            if (openIndex > index) {
                segments.add(Segment(text.substring(index, openIndex), false, "", ""))
            }
            val ticks = countBackticks(text, openIndex)
            val firstNewline = text.indexOf('\n', openIndex)
            if (firstNewline < 0) {
                segments.add(Segment(text.substring(openIndex), false, "", ""))
                break
            }
            val lang = text.substring(openIndex + ticks, firstNewline).trim()
            val closeIndex = findClosingFence(text, firstNewline + 1, ticks)
            if (closeIndex < 0) {
                segments.add(Segment(text.substring(openIndex), false, "", ""))
                break
            }
            val body = text.substring(firstNewline + 1, closeIndex.coerceAtMost(length)).trimEnd('\n')
            val afterClose = text.indexOf('\n', closeIndex)
            index = if (afterClose < 0) length else afterClose + 1
            val raw = text.substring(openIndex, index)
            segments.add(Segment(raw, true, lang, body))
        }
        return segments
    }

    private fun renderExportBlock(text: String): String {
        val entries = parseFileEntries(text)
        if (entries.isEmpty()) return "> **导出文件**"
        val content = StringBuilder()
        content.append("> **导出文件**\n")
        entries.forEach { entry ->
            content.append("> - ")
            content.append(if (entry.first.isNotEmpty()) entry.first else entry.second)
            if (entry.first.isNotEmpty() && entry.second.isNotEmpty()) {
                content.append("  `")
                content.append(entry.second)
                content.append('`')
            }
            content.append('\n')
        }
        return content.toString().trimEnd()
    }

    // Parses (filename, path) pairs from a JSON array or a single JSON object.
    private fun parseFileEntries(text: String): List<Pair<String, String>> {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return emptyList()
        return runCatching {
            if (trimmed.startsWith("[")) {
                val array = JSONArray(trimmed)
                (0 until array.length()).mapNotNull { index ->
                    val item = array.optJSONObject(index) ?: return@mapNotNull null
                    item.optString("filename") to item.optString("path")
                }
            } else if (trimmed.startsWith("{")) {
                val item = JSONObject(trimmed)
                listOf(item.optString("filename") to item.optString("path"))
            } else {
                emptyList()
            }
        }.getOrDefault(emptyList())
    }
}
