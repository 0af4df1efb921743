/*
 * Colors Prism4j code tokens for markdown code blocks. Each token's type is looked up in a fixed
 * color table, falling back to its alias when the type has no entry, and the color is applied as a
 * foreground span. Quote tokens also get a QuoteTokenSpan. Both background and text color report
 * 0.
 */
package com.baidu.dumate.conversation.ui

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import io.noties.markwon.syntax.Prism4jTheme
import io.noties.prism4j.Prism4j
import textspans.QuoteTokenSpan

internal class MarkdownSyntaxHighlighter : Prism4jTheme {
    override fun apply(
        language: String,
        syntax: Prism4j.Syntax,
        builder: SpannableStringBuilder,
        start: Int,
        end: Int,
    ) {
        // A token whose type and alias are both missing from the table, or whose type is unlisted
        // and alias is null, returns before any span is set.
        val type = syntax.type()
        val alias = syntax.alias()
        // Fall back to the alias when the token type has no color of its own
        val color: Int = getColor(type) ?: (if (alias == null) return else (getColor(alias) ?: return))
        builder.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The quote check looks at type and alias independently, so a quote alias adds the span
        // even when the type's own color was used.
        if (type == "quote" || alias == "quote") {
            builder.setSpan(QuoteTokenSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Read only by Markwon's SyntaxHighlightPlugin, which the app does not use: a code block takes
     * its colors from the markdown style's CodeStyle. So no color is given here.
     */
    override fun background(): Int = 0

    /**
     * As an ARGB int, 0 is fully transparent; the note on background applies here too.
     */
    override fun textColor(): Int = 0

    private fun getColor(type: String): Int? {
        return tokenColors[type]
    }

    companion object {
        /**
         * Keys are Prism4j token type or alias names. The values are negative because they are
         * ARGB ints with the top alpha bit set.
         */
        private val tokenColors: Map<String, Int> = mapOf(
            "comment" to -9800835,
            "prolog" to -9800835,
            "doctype" to -9800835,
            "cdata" to -9800835,
            "quote" to -9800835,
            "punctuation" to -10985367,
            "keyword" to -2672055,
            "selector" to -2672055,
            "tag" to -2672055,
            "atrule" to -2672055,
            "important" to -2672055,
            "deleted" to -2672055,
            "attr-name" to -2672055,
            "string" to -16568478,
            "char" to -16568478,
            "regex" to -16568478,
            "attr-value" to -16568478,
            "inserted" to -16568478,
            "template-string" to -16568478,
            "boolean" to -16753467,
            "number" to -16753467,
            "constant" to -16753467,
            "symbol" to -16753467,
            "builtin" to -9485631,
            "class-name" to -9485631,
            "function" to -9485631,
            "namespace" to -9485631,
            "variable" to -1875447,
            "meta" to -1875447,
            "operator" to -14407378,
            "entity" to -14407378,
            "url" to -14407378,
            "property" to -14407378,
        )
    }
}
