// Stand-in for the markdown view library's style part com.gallaren.afm.styles.c (named as the app imports it):
// a block style the app sets; the plain renderer uses none of its values.
package com.gallaren.afm.styles;

public class c {
    public static c b() { return new c(); }

    public c n(int color) { return this; }
    public c i(int v) { return this; }
    public c g(int color) { return this; }
    public c e(int v) { return this; }
}
