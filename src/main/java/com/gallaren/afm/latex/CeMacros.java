/*
 * Backs the \ce macro: its argument is translated by ChemFormulaTranslator into plain LaTeX, which
 * is parsed again and whose root atom is returned.
 */
package com.gallaren.afm.latex;

import androidx.annotation.Nullable;

import org.scilab.forge.jlatexmath.Atom;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXParser;

public class CeMacros {
    @Nullable
    private static Atom toAtom(String source) {
        final String latex = ChemFormulaTranslator.translate (source).latex;
        return new TeXFormula(latex, false).root;
    }

    public Atom ce(final TeXParser ctx, final String[] args) {
        return toAtom(args.length > 1 ? args[1] : null);
    }
}
