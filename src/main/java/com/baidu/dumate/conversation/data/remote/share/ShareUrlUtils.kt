/*
 * Converts share-snapshot URL strings in three ways. It prefixes upload paths, reduces full URLs
 * to a short host/path key, and percent-decodes keys. On unusable input each function returns null
 * or the input unchanged.
 */
package com.baidu.dumate.conversation.data.remote.share

/**
 * 分享快照 URL 与 hostPath key 的转换。
 */
object ShareUrlUtils {

    /**
     * 给去掉首尾空白后的路径加上 `bos:/dumate-upload/` 前缀；为空时返回 null。
     */
    fun toUploadPath(url: String?): String? {
        val trimmed = url?.trim()?.trim(*charArrayOf()).orEmpty()
        if (trimmed.isEmpty()) return null
        return "bos:/dumate-upload/$trimmed"
    }

    /**
     * 把 URL 正规化成 hostPath key：`"host/path/part"`，其中 host 只取第一个 `.` 之前的部分。
     * 没有 scheme、host 或 path 为空时返回 null。
     */
    fun toHostPathKey(url: String?): String? {
        val normalized = url?.trim().orEmpty()
        if (normalized.isEmpty()) return null
        val noFragment = normalized.substringBefore('?').substringBefore('#')
        val schemeEnd = noFragment.indexOf("://")
        if (schemeEnd < 0) return null
        val stripped = noFragment.substring(schemeEnd + 3)
        val host = stripped.substringBefore('/').substringBefore('.')
        if (host.isEmpty()) return null
        val path = stripped.substringAfter('/', "").trim(*charArrayOf())
        if (path.isEmpty()) return null
        return "$host/$path"
    }

    /**
     * 解码 percent-escape。只在含 `%` 时尝试替换；
     * 解码失败（异常字节序列）时保守返回原串。
     */
    fun decodePercentEscapes(value: String?): String? {
        if (value.isNullOrEmpty() || !value.contains('%')) return value
        // Any exception from the replacement makes the whole value come back unchanged rather than
        // partly decoded.
        return runCatching { percentEscapeRegex.replace(value, PercentDecoder) }
            .getOrDefault(value)
    }

    private object PercentDecoder : (MatchResult) -> CharSequence {
        override fun invoke(match: MatchResult): CharSequence {
            val raw = match.value
            // Each three-character group becomes one byte from its two hex digits, and all bytes
            // of a match are decoded together so multi-byte UTF-8 sequences stay whole; %2F gives
            // byte 0x2F, i.e. "/".
            val bytes = ByteArray(raw.length / 3) { index ->
                raw.substring(index * 3 + 1, index * 3 + 3).toInt(16).toByte()
            }
            return String(bytes, Charsets.UTF_8)
        }
    }

    private val percentEscapeRegex = Regex("")
}
