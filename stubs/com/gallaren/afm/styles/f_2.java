// Stand-in for the markdown view library's style part com.gallaren.afm.styles.f_2 (named as the app imports it):
// the whole markdown style: the parts the app sets, with the getters it copies them through.
package com.gallaren.afm.styles;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one style per markdown part, set by chained setters returning this and read by paired
 * getters; heading and list-level styles sit in maps keyed by level. Text, link, code and table
 * parts start with defaults, other parts with null.
 */
public class f_2 {
    h_2 text = h_2.a();
    int intT;
    int intR;
    e_2 link = e_2.a();
    CodeStyle code = CodeStyle.create();
    d_2 partN;
    TableStyle table = TableStyle.create();
    c partF;
    g_2 partW;
    b list;
    Map<Integer, b> listLevels = new ConcurrentHashMap<>();
    a_2 partC;
    Map<Integer, j_2> headings = new ConcurrentHashMap<>();
    Object partY;
    Object partA;

    public static f_2 j() { return new f_2(); }

    public f_2 u(h_2 v) { text = v; return this; }
    public h_2 v() { return text; }
    public f_2 t(int v) { intT = v; return this; }
    public int s() { return intT; }
    public f_2 r(int v) { intR = v; return this; }
    public int q() { return intR; }
    public f_2 p(e_2 v) { link = v; return this; }
    public e_2 o() { return link; }
    public f_2 e(CodeStyle v) { code = v; return this; }
    public CodeStyle d() { return code; }
    public f_2 n(d_2 v) { partN = v; return this; }
    public d_2 m() { return partN; }
    public f_2 B(TableStyle v) { table = v; return this; }
    public TableStyle tableStyle() { return table; }
    public f_2 f(c v) { partF = v; return this; }
    public c k() { return partF; }
    public f_2 w(g_2 v) { partW = v; return this; }
    public g_2 h() { return partW; }
    public f_2 a(b v) { list = v; return this; }
    public b g() { return list; }
    public f_2 x(Map<Integer, b> v) { listLevels = v; return this; }
    public Map<Integer, b> i() { return listLevels; }
    public f_2 c(a_2 v) { partC = v; return this; }
    public a_2 b() { return partC; }
    /** Heading style for level index 0 (h1) to 5 (h6). */
    public f_2 z(int level, j_2 v) { headings.put(level, v); return this; }
    public f_2 E(Map<Integer, j_2> v) { headings = v; return this; }
    public Map<Integer, j_2> F() { return headings; }
    public f_2 y(Object v) { partY = v; return this; }
    public Object l() { return partY; }
    public f_2 A(Object v) { partA = v; return this; }
    public Object D() { return partA; }
}
