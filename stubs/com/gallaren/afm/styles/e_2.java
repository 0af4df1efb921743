// Stand-in for the markdown view library's style part com.gallaren.afm.styles.e_2 (named as the app imports it):
// link style; PrinterMarkDownTextView uses the colour (c) and the underline flag (i).
package com.gallaren.afm.styles;

public class e_2 {
    public int color = 0xFF0000EE;
    public boolean underline = true;

    public static e_2 a() { return new e_2(); }

    public e_2 i(boolean underline) { this.underline = underline; return this; }
    public e_2 c(int color) { this.color = color; return this; }
    public e_2 e(int textSize) { return this; }
}
