// Stand-in for the markdown view library's style part com.gallaren.afm.styles.g_2 (named as the app imports it):
// a block style the app sets; the plain renderer uses none of its values.
package com.gallaren.afm.styles;

public class g_2 {
    public static g_2 a() { return new g_2(); }

    public g_2 e(int v) { return this; }
    public g_2 b(boolean v) { return this; }
    public g_2 g(int v) { return this; }
}
