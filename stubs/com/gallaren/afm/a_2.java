// Stand-in for the markdown view library's entry point com.gallaren.afm.a_2 (named as the app imports it): a(...)
// initialises the library; here that installs the tree's LaTeX macros into jlatexmath. The other arguments are
// optional hooks that the stand-in does not use.
package com.gallaren.afm;

import android.content.Context;

import com.gallaren.afm.latex.LatexMacroRegistry;

public final class a_2 {
    private a_2() {}

    public static void a(Context context, Object imageLoader, Object linkHandler, Object logger) {
        LatexMacroRegistry.install();
    }
}
