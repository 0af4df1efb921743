// Stand-in for the markdown view library's code style (com.gallaren.afm.styles.CodeStyle): the builder values the
// app sets; PrinterMarkDownTextView reads the colours, sizes and typeface when it renders code.
package com.gallaren.afm.styles;

import android.graphics.Typeface;

/**
 * Holds code colours, sizes and a typeface set through chained setters that each return this; only
 * the setters for the seven fields store their argument, and every other setter (radii, padding,
 * borders, title, icons, line height) ignores it.
 */
public class CodeStyle {
    public int inlineFontColor = 0xFF333333;
    public int inlineFontSize;
    public int inlineCodeBackgroundColor = 0xFFF2F2F2;
    public int codeFontColor = 0xFF333333;
    public int codeFontSize;
    public int codeBackgroundColor = 0xFFF7F7F7;
    public Typeface codeTypeface = Typeface.MONOSPACE;

    public static CodeStyle create() {
        return new CodeStyle();
    }

    public CodeStyle inlineFontColor(int v) { inlineFontColor = v; return this; }
    public CodeStyle inlineFontSize(int v) { inlineFontSize = v; return this; }
    public CodeStyle inlineCodeBackgroundColor(int v) { inlineCodeBackgroundColor = v; return this; }
    public CodeStyle inlineCodeBackgroundRadius(int v) { return this; }
    public CodeStyle inlinePaddingHorizontal(int v) { return this; }
    public CodeStyle inlinePaddingVertical(int v) { return this; }
    public CodeStyle inlineHeight(int v) { return this; }
    public CodeStyle inlineDrawBorder(boolean v) { return this; }
    public CodeStyle inlineBorderColor(int v) { return this; }
    public CodeStyle inlineBorderWidth(int v) { return this; }
    public CodeStyle codeFontColor(int v) { codeFontColor = v; return this; }
    public CodeStyle codeFontSize(int v) { codeFontSize = v; return this; }
    public CodeStyle lineHeight(int v) { return this; }
    public CodeStyle codeBackgroundColor(int v) { codeBackgroundColor = v; return this; }
    public CodeStyle codeBackgroundRadius(int v) { return this; }
    public CodeStyle titleBackgroundColor(int v) { return this; }
    public CodeStyle titleFontColor(int v) { return this; }
    public CodeStyle titleFontSize(int v) { return this; }
    public CodeStyle titleLeftPadding(int v) { return this; }
    public CodeStyle titleBold(boolean v) { return this; }
    public CodeStyle blockLeading(int v) { return this; }
    public CodeStyle borderColor(int v) { return this; }
    public CodeStyle borderWidth(int v) { return this; }
    public CodeStyle lightIcon(boolean v) { return this; }
    public CodeStyle drawBorder(boolean v) { return this; }
    public CodeStyle showMagnifyIcon(boolean v) { return this; }
    public CodeStyle copyIconRes(int v) { return this; }
    public CodeStyle copyIconRightMargin(int v) { return this; }
    public CodeStyle codeTypeface(Typeface v) { codeTypeface = v; return this; }
}
