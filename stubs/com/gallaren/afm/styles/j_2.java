// Stand-in for the markdown view library's style part com.gallaren.afm.styles.j_2 (named as the app imports it):
// heading style, sized in pixels (c) or relative to the body text (b).
package com.gallaren.afm.styles;

public class j_2 {
    public int sizePx;
    public float sizeEm = 1.0f;

    public static j_2 c(int sizePx) {
        j_2 s = new j_2();
        s.sizePx = sizePx;
        return s;
    }

    public static j_2 b(float sizeEm) {
        j_2 s = new j_2();
        s.sizeEm = sizeEm;
        return s;
    }

    public j_2 g(int topMargin) { return this; }
    public j_2 i(int bottomMargin) { return this; }
}
