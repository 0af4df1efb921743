// Stand-in for the markdown view library's style part com.gallaren.afm.styles.d_2 (named as the app imports it):
// a block decoration style the app sets; the plain renderer draws no such decoration.
package com.gallaren.afm.styles;

public class d_2 {
    public static d_2 b() { return new d_2(); }

    public d_2 j(int color) { return this; }
    public d_2 k(int width) { return this; }
    public d_2 i(int v) { return this; }
    public d_2 g(int v) { return this; }
}
