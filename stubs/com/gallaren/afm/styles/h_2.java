// Stand-in for the markdown view library's style part com.gallaren.afm.styles.h_2 (named as the app imports it):
// body text style; PrinterMarkDownTextView uses the text size (e) and colour (c).
package com.gallaren.afm.styles;

public class h_2 {
    public int textSize;
    public int textColor = 0xFF000000;

    public static h_2 a() { return new h_2(); }

    public h_2 e(int size) { textSize = size; return this; }
    public h_2 c(int color) { textColor = color; return this; }
    public h_2 g(int lineHeight) { return this; }
    public h_2 i(int paragraphSpacing) { return this; }
}
