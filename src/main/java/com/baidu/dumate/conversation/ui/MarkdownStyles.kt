/*
 * Builds one shared markdown style for the conversation UI and caches it. It also registers two
 * providers with MarkdownConfig: a Prism4j syntax highlighter and a task-list checkbox drawable.
 * getStyle uses double-checked locking on the object with @Volatile fields, so the style is built
 * once unless building throws. Building it first runs both ensure registrations. copyTableStyle
 * starts from the cached style and passes its values into a fresh f_2 with a newly built
 * TableStyle. All pixel sizes come from the system display metrics, not from a Context.
 */
package com.baidu.dumate.conversation.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import codehighlight.LanguageGrammars
import com.baidu.dumate.R
import com.gallaren.afm.styles.CodeStyle
import com.gallaren.afm.styles.TableStyle
import com.gallaren.afm.styles.a_2
import com.gallaren.afm.styles.c
import com.gallaren.afm.styles.d_2
import com.gallaren.afm.styles.e_2
import com.gallaren.afm.styles.f_2
import com.gallaren.afm.styles.g_2
import com.gallaren.afm.styles.h_2
import com.gallaren.afm.styles.i_2
import com.gallaren.afm.styles.j_2
import io.noties.markwon.syntax.Prism4jSyntaxHighlight
import io.noties.markwon.syntax.SyntaxHighlight
import io.noties.prism4j.Prism4j
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt
import markdownconfig.MarkdownConfig

object MarkdownStyles {
    @Volatile
    private var sStylesInitialized = false

    @Volatile
    private var sDrawablesInitialized = false

    /**
     * Null until getStyle builds the style. After that it holds the same instance for the life of
     * the process.
     */
    @Volatile
    private var sCachedStyle: f_2? = null

    /**
     * The unlocked read skips the lock once the flag is set, and the locked recheck stops two
     * racing threads from both registering. The provider is a lambda, so each call of it builds a
     * new Prism4j highlighter rather than reusing one made here.
     */
    fun ensureStylesInitialized() {
        if (sStylesInitialized) return
        synchronized(this) {
            if (!sStylesInitialized) {
                MarkdownConfig.setSyntaxHighlightProvider { createMarkdownRenderer() }
                sStylesInitialized = true
            }
        }
    }

    /**
     * Same double-checked pattern as ensureStylesInitialized. Each call of the registered provider
     * loads the checkbox icons again from the Context it receives.
     */
    fun ensureDrawablesInitialized() {
        if (sDrawablesInitialized) return
        synchronized(this) {
            if (!sDrawablesInitialized) {
                MarkdownConfig.setTaskDrawableProvider { context -> provideTaskCheckbox(context) }
                sDrawablesInitialized = true
            }
        }
    }

    /**
     * Reads the volatile field into a local once, so the fast path does a single read. On a miss,
     * the lock and the Elvis recheck let only the first thread build the style, and later threads
     * return that same instance.
     */
    fun getStyle(): f_2 {
        val cached = sCachedStyle
        if (cached != null) return cached
        synchronized(this) {
            return sCachedStyle ?: buildDefaultStyle().also { sCachedStyle = it }
        }
    }

    /**
     * The three dp helpers differ only in rounding: dpToPx truncates, dpToPxRounded rounds to
     * nearest, and dpToPxFloat keeps the fraction. For example, 0.5dp at density 3.0 is 1.5px,
     * giving 1, 2 and 1.5. Resources.getSystem() means they follow the device display and ignore
     * any per-Context configuration.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
        ).toInt()
    }

    private fun dpToPxFloat(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
        )
    }

    private fun dpToPxRounded(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics
        ).roundToInt()
    }

    /**
     * Applies the system font scale as well as density. At density 2 and font scale 1.3, 14sp
     * gives 36.4, truncated to 36.
     */
    private fun spToPx(sp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics
        ).toInt()
    }

    /**
     * Returns a new TableStyle on every call; buildDefaultStyle and copyTableStyle each get their
     * own. Hairline widths use coerceAtLeast(1) because truncating 0.5dp below density 2 gives 0
     * (0.5 × 1.5 = 0.75 → 0). As ARGB ints, -1 is opaque white and -0x1000000 is opaque black.
     */
    private fun createTableStyle(): TableStyle =
        TableStyle.create()
            .showTitleBar(false)
            .drawBorder(false)
            .drawColumnDivider(false)
            .firstColumnBold(false)
            .tableBlockRadius(0)
            .borderColor(0xFFC5CBD6.toInt())
            .borderWidth(dpToPx(0.5f).coerceAtLeast(1))
            .headerRowDividerColor(0xFFA2ABBD.toInt())
            .bodyRowDividerColor(0xFFC5CBD6.toInt())
            .rowDividerWidth(dpToPxFloat(0.5f))
            .headerBackgroundColor(-1)
            .bodyBackgroundColor(-1)
            .headerFontSize(dpToPx(16f))
            .headerRowHeight(0)
            .bodyFontSize(dpToPx(16f))
            .headerFontColor(-0x1000000)
            .bodyFontColor(-0x1000000)
            .lineHeight(dpToPx(26f))
            .cellTopBottomPadding(dpToPx(9f))
            .cellLeftRightPadding(dpToPx(8f))
            .blockBottomExtraSpacing(dpToPx(12f))

    /**
     * Pairs a Prism4j instance over LanguageGrammars with MarkdownSyntaxHighlighter, which picks
     * the color of each token.
     */
    private fun createMarkdownRenderer(): SyntaxHighlight =
        Prism4jSyntaxHighlight.create(
            Prism4j(LanguageGrammars()),
            MarkdownSyntaxHighlighter(),
        )

    private fun provideTaskCheckbox(context: Context): Drawable? =
        createTaskCheckboxDrawable(context)

    /**
     * Returns null if either icon fails to load, so no checkbox is provided rather than a
     * half-working one. Order matters: StateListDrawable uses the first state set that matches,
     * and the empty set matches everything, so it has to come after state_checked.
     */
    private fun createTaskCheckboxDrawable(context: Context): Drawable? {
        val checked = AppCompatResources.getDrawable(context, R.drawable.ic_markdown_task_checked) ?: return null
        val unchecked = AppCompatResources.getDrawable(context, R.drawable.ic_markdown_task_unchecked) ?: return null
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), checked)
            addState(intArrayOf(), unchecked)
        }
    }

    private fun buildDefaultStyle(): f_2 {
        // Both registrations run before the style is returned. They re-enter the lock getStyle
        // already holds, which works because JVM monitors are reentrant.
        ensureStylesInitialized()
        ensureDrawablesInitialized()
        return f_2.j()
            .u(
                h_2.a()
                    .e(dpToPx(16f))
                    .c(0xFF1F2328.toInt())
                    .g(dpToPx(28f))
                    .i(dpToPx(16f))
            )
            .t(dpToPx(8f))
            .r(dpToPx(4f))
            .p(
                e_2.a()
                    .i(false)
                    .c(0xFF352EFF.toInt())
                    .e(dpToPx(16f))
            )
            .e(
                CodeStyle.create()
                    .inlineFontColor(0xFF495366.toInt())
                    .inlineFontSize(dpToPx(14f))
                    .inlineCodeBackgroundColor(0xFFF2F5FA.toInt())
                    .inlineCodeBackgroundRadius(dpToPx(4f))
                    .inlinePaddingHorizontal(dpToPx(6f))
                    .inlinePaddingVertical(dpToPx(3f))
                    .inlineHeight(dpToPx(19f))
                    .inlineDrawBorder(true)
                    .inlineBorderColor(0xFFE5E9ED.toInt())
                    .inlineBorderWidth(dpToPx(0.5f).coerceAtLeast(1))
                    .codeFontColor(0xFF1F2328.toInt())
                    .codeFontSize(dpToPx(14f))
                    .lineHeight(dpToPx(24f))
                    .codeBackgroundColor(0xFFF7F9FC.toInt())
                    .codeBackgroundRadius(dpToPx(8f))
                    .titleBackgroundColor(0xFFF7F9FC.toInt())
                    .titleFontColor(0xFF818999.toInt())
                    .titleFontSize(spToPx(14f))
                    .titleLeftPadding(0)
                    .titleBold(false)
                    .blockLeading(dpToPx(12f))
                    .borderColor(0xFFE4E7EB.toInt())
                    .borderWidth(dpToPx(0.5f).coerceAtLeast(1))
                    .lightIcon(true)
                    .drawBorder(true)
                    .showMagnifyIcon(false)
                    .copyIconRes(R.drawable.ic_markdown_copy)
                    .copyIconRightMargin(dpToPx(12f))
                    .codeTypeface(Typeface.MONOSPACE)
            )
            .n(
                d_2.b()
                    .j(0xFFE4E7EB.toInt())
                    .k(dpToPxRounded(0.5f))
                    .i(dpToPx(2.5f))
                    .g(dpToPx(26f))
            )
            .B(createTableStyle())
            .f(
                c.b()
                    .n(-0x1000000)
                    .i(dpToPx(10f))
                    .g(0xFF818999.toInt())
                    .e(dpToPx(14f))
            )
            .w(
                g_2.a()
                    .e(dpToPx(1f))
                    .b(false)
                    .g(dpToPx(5f))
            )
            .apply {
                // apply returns the same builder, so the results of a(...) and x(...) are
                // discarded and only their effect on the builder counts.
                a(
                    com.gallaren.afm.styles.b.a()
                        .c(dpToPx(1f))
                        .e(dpToPx(8f))
                        .f(
                            i_2()
                                .j(3)
                                .i(dpToPx(5.5f))
                                .f(-0x1000000)
                                .h(dpToPx(0.8f).coerceAtLeast(1))
                                .g(-1)
                        )
                )
                // A ConcurrentHashMap rejects null keys and values, so any entry put into this map
                // must be non-null.
                x(
                    ConcurrentHashMap<Int, com.gallaren.afm.styles.b>().apply {
                        put(
                            0,
                            com.gallaren.afm.styles.b.a()
                                .c(dpToPx(1f))
                                .e(dpToPx(8f))
                                .f(
                                    i_2()
                                        .j(0)
                                        .i(dpToPx(5.5f))
                                        .f(-0x1000000)
                                )
                        )
                    }
                )
            }
            .c(
                a_2.c()
                    .l(0xFFE4E8F0.toInt())
                    .e(-0x1000000)
                    .g(dpToPx(16f))
                    .t(dpToPx(4f))
                    .n(0)
                    .p(dpToPx(12f))
                    .r(dpToPx(6f))
                    .j(dpToPx(6f))
                    .b(0)
                    .v(dpToPx(6f))
            )
            // Heading styles: heading 1~3 from bigger to smaller, heading 4~6 with same size as normal text
            .apply {
                // H1 - Largest (22dp)
                z(0, j_2.c(dpToPx(22f))
                        .g(dpToPx(16f))
                        .i(dpToPx(12f)))
                // H2 - Medium (20dp)
                z(1, j_2.c(dpToPx(20f))
                        .g(dpToPx(16f))
                        .i(dpToPx(12f)))
                // H3 - Smaller (18dp)
                z(2, j_2.c(dpToPx(18f))
                        .g(dpToPx(16f))
                        .i(dpToPx(12f)))
                // H4 - Same size as normal text (1.0em)
                z(3, j_2.b(1.0f)
                        .g(dpToPx(16f))
                        .i(dpToPx(12f)))
                // H5 - Same size as normal text (1.0em)
                z(4, j_2.b(1.0f)
                        .g(dpToPx(16f))
                        .i(dpToPx(12f)))
                // H6 - Same size as normal text (1.0em)
                z(5, j_2.b(1.0f)
                        .g(dpToPx(16f))
                        .i(dpToPx(12f)))
            }
    }

    /**
     * Calls getStyle, so the first call here also builds and caches the default style. Values read
     * from the cached style are passed into a new f_2. The chain ends with a freshly built
     * TableStyle, so the result never shares the cached table style instance.
     */
    fun copyTableStyle(): f_2 {
        val orig = getStyle()
        return f_2()
            .u(orig.v())
            .t(orig.s())
            .r(orig.q())
            .n(orig.m())
            .p(orig.o())
            .e(orig.d())
            .c(orig.b())
            .E(orig.F())
            .f(orig.k())
            .w(orig.h())
            .a(orig.g())
            .y(orig.l())
            .x(orig.i())
            .A(orig.D())
            .B(createTableStyle())
    }
}
