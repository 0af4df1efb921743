package com.gallaren.afm.latex;

import androidx.annotation.Nullable;

import org.scilab.forge.jlatexmath.Atom;
import org.scilab.forge.jlatexmath.ParseException;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXParser;

/**
 * Supplies the {@code xlongequal} macro (one required and one optional argument).
 */
public class XLongEqualMacros {
    @Nullable
    private Atom parseArg(@Nullable final String body) {
        if (body == null || body.isEmpty( )) return null;
        try {
            return new TeXFormula(body, false).root;
        } catch (final ParseException ignored) {
            return null;
        }
    }

    /**
     * The length checks let an absent optional argument yield no lower label.
     */
    public Atom xlongequal(final TeXParser ctx, final String[] args) {
        // args[1] is drawn above the bars, args[2] below them.
        return new XLongEqualAtom(parseArg(
            args.length > 1 ? args[1] : null),
            parseArg(args.length > 2 ? args[2] : null)
        );
    }
}
