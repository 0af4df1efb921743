/*
 * Finds the sentence around an offset by scanning back and forward to the nearest ending marks. A
 * closing mark other than a newline is kept in the sentence, and surrounding whitespace is
 * trimmed. Empty text or a blank sentence gives null.
 */
package com.baidu.dumate.conversation.ui.action

/**
 * 找出某个字符所在的句子：以句末标点或换行为界，句末标点归入本句，首尾空白不计。
 */
object SentenceSplitter {

    data class Range(val start: Int, val end: Int)

    private val ENDINGS = charArrayOf('。', '！', '？', '；', '!', '?', ';', '\n')

    fun findSentenceRange(text: CharSequence, offset: Int): Range? {
        if (text.isEmpty()) return null
        /**
         * An offset past the end falls on the last character, and a negative offset falls on the
         * first.
         */
        val at = offset.coerceIn(0, text.length - 1)
        var start = at
        while (start > 0 && text[start - 1] !in ENDINGS) start--
        var end = at
        while (end < text.length && text[end] !in ENDINGS) end++
        if (end < text.length && text[end] != '\n') end++
        while (start < end && text[start].isWhitespace()) start++
        while (end > start && text[end - 1].isWhitespace()) end--
        return if (end > start) Range(start, end) else null
    }
}
