/*
 * Lays out the long equals relation. Labels are boxed in superscript and subscript style, and an
 * absent label becomes an empty strut. Bar positions are taken from the font's own equals glyph
 * before everything is handed to XLongEqualBox.
 */
package com.gallaren.afm.latex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.scilab.forge.jlatexmath.Atom;
import org.scilab.forge.jlatexmath.Box;
import org.scilab.forge.jlatexmath.SpaceAtom;
import org.scilab.forge.jlatexmath.StrutBox;
import org.scilab.forge.jlatexmath.SymbolAtom;
import org.scilab.forge.jlatexmath.TeXEnvironment;

/**
 * A relation drawn as a long equals sign, with an optional label {@code above}
 * the bars and an optional label {@code below} them.
 */
class XLongEqualAtom extends Atom {

    @Nullable
    private final Atom above;

    @Nullable
    private final Atom below;

    public XLongEqualAtom(@Nullable final Atom above, @Nullable final Atom below) {
        this.above = above;
        this.below = below;
        // relation
        type = 3;
    }

    @Override
    @NonNull
    public Box createBox(@NonNull final TeXEnvironment env) {
        final Box aboveBox =
            above != null
            ? above.createBox(env.supStyle()) : new StrutBox(0.0f, 0, 0.0f, 0.0f);
        final Box belowBox =
            below != null
            ? below.createBox(env.subStyle()) : new StrutBox(0.0f, 0, 0.0f, 0.0f);

        final Box equalsBox = SymbolAtom.get("equals").createBox(env);
        final float barTopY = equalsBox.getHeight( );
        final float depth = -equalsBox.getDepth( );
        final float shift = env.getTeXFont( ).getDefaultRuleThickness(env.getStyle( ));

        final float ruleThickness = new SpaceAtom(
            5, 0f, 2.0f, 0f
        ).createBox(env).getHeight( );
        final float labelGap = new SpaceAtom(
            0, 0.25f, 0f, 0f
        ).createBox(env).getWidth( );

        // The width fits the wider label plus the local labelGap on each side, but is never less
        // than two equals signs. For example, labels 3.0 and 1.0 wide with a 0.2 gap give max(3.4,
        // 2 × equals width).
        final float width = Math.max(
            Math.max(aboveBox.getWidth( ), belowBox.getWidth( ))
                + 2.0f * labelGap,
            2.0f * equalsBox.getWidth( )
        );
        // Arguments go by position: depth becomes the box's barBottomY, shift its bar thickness,
        // and ruleThickness its label gap.
        return new XLongEqualBox(
            width,
            barTopY,
            depth,
            shift,
            ruleThickness,
            aboveBox,
            belowBox
        );
    }
}
