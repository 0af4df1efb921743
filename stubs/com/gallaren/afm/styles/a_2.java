// Stand-in for the markdown view library's style part com.gallaren.afm.styles.a_2 (named as the app imports it):
// a block style the app sets; the plain renderer uses none of its values.
package com.gallaren.afm.styles;

public class a_2 {
    public static a_2 c() { return new a_2(); }

    public a_2 l(int v) { return this; }
    public a_2 e(int v) { return this; }
    public a_2 g(int v) { return this; }
    public a_2 t(int v) { return this; }
    public a_2 n(int v) { return this; }
    public a_2 p(int v) { return this; }
    public a_2 r(int v) { return this; }
    public a_2 j(int v) { return this; }
    public a_2 b(int v) { return this; }
    public a_2 v(int v) { return this; }
}
