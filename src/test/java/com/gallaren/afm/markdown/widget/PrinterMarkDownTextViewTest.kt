/*
 * Builds a PrinterMarkDownTextView under Robolectric, gives it markdown and inspects the Spanned
 * it shows. The spanned helper collects the text covered by the spans of one type that pass a
 * test, so each check names the characters that a style, a monospace face or an image covers. A
 * formula between dollar signs becomes an ImageSpan over its LaTeX source, which stays in the
 * text. A formula that fails to parse is kept as monospace source instead.
 */
package com.gallaren.afm.markdown.widget

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import androidx.test.core.app.ApplicationProvider
import com.gallaren.afm.styles.f_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A reply's markdown shows as formatted text: bold, a table, code and a formula. */
@RunWith(RobolectricTestRunner::class)
class PrinterMarkDownTextViewTest {

    /**
     * Returns the covered text of each matching span, so a check compares visible words rather
     * than offsets.
     */
    private fun <T> Spanned.spanned(type: Class<T>, test: (T) -> Boolean): List<String> =
        getSpans(0, length, type).filter(test).map { subSequence(getSpanStart(it), getSpanEnd(it)).toString() }

    @Test
    fun markdownShowsAsFormattedText() {
        val view = PrinterMarkDownTextView(ApplicationProvider.getApplicationContext())
        view.G(f_2.j(), null)
        // The dollar signs are escaped only for Kotlin string templates; the view receives $x^2$
        // as an inline formula.
        view.setMarkdownText(
            "# Title\n\nSome **bold** and `code`, price \$x^2\$.\n\n" +
                "| Name | Qty |\n|---|---|\n| apple | 3 |\n\n" +
                "```kotlin\nval a = 1\n```\n"
        )
        val text = view.text as Spanned
        val shown = text.toString()

        // The bold markers are consumed rather than shown.
        assertFalse(shown.contains("**"))
        assertTrue(text.spanned(StyleSpan::class.java) { it.style == Typeface.BOLD }.contains("bold"))
        assertTrue(shown.contains("Name | Qty"))
        assertTrue(shown.contains("apple | 3"))
        // Both the inline code and the fenced block end up in monospace spans.
        val mono = text.spanned(TypefaceSpan::class.java) { it.family == "monospace" }
        assertTrue(mono.contains("code"))
        assertTrue(mono.contains("val a = 1"))
        // Exactly one image, and it covers the formula's source x^2 without the dollar signs.
        assertEquals(listOf("x^2"), text.spanned(ImageSpan::class.java) { true })
    }

    @Test
    fun appMacrosDrawInAReplyAndAnUnknownCommandStaysSource() {
        val view = PrinterMarkDownTextView(ApplicationProvider.getApplicationContext())
        view.G(f_2.j(), null)
        view.setMarkdownText("Water \$\\ce{2H2 + O2 -> 2H2O}\$, slope \$\\pdv{f}{x}\$, bad \$\\nosuchcmd{x}\$.")
        val text = view.text as Spanned

        // Both app macros draw as images, listed in text order.
        assertEquals(listOf("\\ce{2H2 + O2 -> 2H2O}", "\\pdv{f}{x}"), text.spanned(ImageSpan::class.java) { true })
        // The unknown command becomes no image: its source stays in a monospace span, the only
        // monospace text in this reply.
        assertEquals(listOf("\\nosuchcmd{x}"), text.spanned(TypefaceSpan::class.java) { it.family == "monospace" })
    }
}
