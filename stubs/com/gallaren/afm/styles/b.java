// Stand-in for the markdown view library's style part com.gallaren.afm.styles.b (named as the app imports it):
// list style (per nesting level in f_2.x); the plain renderer indents lists itself.
package com.gallaren.afm.styles;

public class b {
    public static b a() { return new b(); }

    public b c(int v) { return this; }
    public b e(int v) { return this; }
    public b f(i_2 marker) { return this; }
}
