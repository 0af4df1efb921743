/*
 * Draws two filled bars across the full width and centres the optional labels above and below
 * them. barTopY is the height of the upper bar's top edge and barBottomY that of the lower bar's
 * bottom edge, both measured up from the baseline.
 */
package com.gallaren.afm.latex;

import androidx.annotation.NonNull;

import org.scilab.forge.jlatexmath.Box;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

class XLongEqualBox extends Box {

    private final float barTopY;
    private final float barBottomY;


    private final float thickness;
    private final float labelGap;

    private final Box over;
    private final Box under;

    private final boolean hasOver;
    private final boolean hasUnder;
    public XLongEqualBox(
            final float width,
            final float barTopY,
            final float barBottomY,
            final float thickness,
            final float labelGap,
            @NonNull final Box over,
            @NonNull final Box under) {
        this.barTopY = barTopY;
        this.barBottomY = barBottomY;
        this.thickness = thickness;
        this.labelGap = labelGap;
        this.over = over;
        this.under = under;
        // A label with zero height plus depth, such as the empty strut passed for a missing one,
        // counts as absent: it adds no extent and is not drawn.
        this.hasOver = over.getHeight( ) + over.getDepth( ) > 0.0f;
        this.hasUnder = under.getHeight( ) + under.getDepth( ) > 0.0f;

        this.width = width;
        // For example, barTopY 0.5 with a label 0.6 high and 0.1 deep and a gap of 0.2 gives a
        // height of 1.4.
        this.height = barTopY
            + (hasOver ? over.getHeight( ) + labelGap + over.getDepth( ) : 0.0f);
        // Only the part of the under label reaching below the baseline counts, clamped at zero.
        this.depth = hasUnder ? Math.max(0.0f,
            labelGap + under.getHeight( ) + under.getDepth( ) - barBottomY) : 0.0f;
    }

    @Override
    public int getLastFontId( ) {
        return -1;
    }

    @Override
    public void draw(@NonNull final Graphics2D canvas, final float x, final float y) {
        // Rectangle origin is the top-left corner in this space, and the box
        // origin sits on the baseline, hence the subtractions.
        canvas.fill(
            new Rectangle2D.Float(x, y - barTopY, width, thickness)
        );
        canvas.fill(
            new Rectangle2D.Float(
                x,
                y - (barBottomY + thickness),
                width,
                thickness
            )
        );

        if (hasOver) {
            // The label's baseline sits labelGap plus its depth above the upper bar's top, so its
            // lowest point clears the bar by labelGap; the under label likewise starts labelGap
            // below the lower bar.
            over.draw(
                canvas,
                x + (width - over.getWidth( )) / 2.0f,
                y -
                    (barTopY + labelGap + over.getDepth( ))
            );
        }
        if (hasUnder) {
            under.draw(
                canvas,
                x + (width - under.getWidth( )) / 2.0f,
                y -
                    barBottomY +
                        labelGap +
                        under.getHeight( )
            );
        }
    }
}
