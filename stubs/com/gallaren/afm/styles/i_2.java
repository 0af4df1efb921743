// Stand-in for the markdown view library's style part com.gallaren.afm.styles.i_2 (named as the app imports it):
// list marker style; the plain renderer draws a bullet character.
package com.gallaren.afm.styles;

public class i_2 {
    public i_2 j(int shape) { return this; }
    public i_2 i(int size) { return this; }
    public i_2 f(int color) { return this; }
    public i_2 h(int strokeWidth) { return this; }
    public i_2 g(int fillColor) { return this; }
}
