/*
 * A TextView that draws its compound drawables at sizes taken from XML attributes instead of their
 * intrinsic sizes. initAttrs reads a width and height for each side into drawableSizes; when a
 * side has no value it uses the default attributes, and those fall back to the text size.
 * setCompoundDrawablesWithIntrinsicBounds only stores the drawables. They appear once
 * updateDrawableBounds gives each one bounds from drawableSizes and passes all four to
 * setCompoundDrawables. For example, with a 42 px text size and no attributes, every drawable is
 * drawn at 42x42.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.dumate.R;

import styleable.StyleableAttrs;

public class DrawableTextView extends AppCompatTextView {
    /**
     * Indexed 0 left, 1 top, 2 right, 3 bottom, the same order as the setCompoundDrawables
     * arguments. It has no initializer, so a value stored while the superclass constructor runs is
     * not reset afterwards.
     */
    public Drawable[] compoundDrawables;
    /**
     * Each row is [width, height] in pixels, and rows use the same side index as
     * compoundDrawables.
     */
    public int[][] drawableSizes = new int[4][2];

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        // Every value is read before the recycle call below, since a recycled TypedArray must not
        // be used again.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.drawableTextView);
        // default width and height fall back to the text size
        int defaultWidth = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableDefaultWidth, (int)getTextSize());
        int defaultHeight = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableDefaultHeight, (int)getTextSize());
        // Right is stored in row 2 and top in row 1, so each row lines up with its slot in
        // compoundDrawables.
        drawableSizes[0][0] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableLeftWidth, defaultWidth);
        drawableSizes[0][1] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableLeftHeight, defaultHeight);
        drawableSizes[2][0] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableRightWidth, defaultWidth);
        drawableSizes[2][1] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableRightHeight, defaultHeight);
        drawableSizes[1][0] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableTopWidth, defaultWidth);
        drawableSizes[1][1] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableTopHeight, defaultHeight);
        drawableSizes[3][0] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableBottomWidth, defaultWidth);
        drawableSizes[3][1] = typedArray.getDimensionPixelOffset(
                R.styleable.drawableTextView_drawableBottomHeight, defaultHeight);
        typedArray.recycle();

        // Runs at the end of construction, so any drawables stored earlier get their configured
        // sizes at once.
        updateDrawableBounds();
    }

    public void updateDrawableBounds() {
        // Allocated here when missing, so the method works before any drawable is stored. With
        // every slot null, the final call clears all four drawables.
        if (compoundDrawables == null) {
            compoundDrawables = new Drawable[4];
        }

        if (compoundDrawables[0] != null) {
            compoundDrawables[0].setBounds(0, 0, drawableSizes[0][0], drawableSizes[0][1]);
        }
        if (compoundDrawables[1] != null) {
            compoundDrawables[1].setBounds(0, 0, drawableSizes[1][0], drawableSizes[1][1]);
        }
        if (compoundDrawables[2] != null) {
            compoundDrawables[2].setBounds(0, 0, drawableSizes[2][0], drawableSizes[2][1]);
        }
        if (compoundDrawables[3] != null) {
            compoundDrawables[3].setBounds(0, 0, drawableSizes[3][0], drawableSizes[3][1]);
        }
        // Drawables set this way keep the bounds set above instead of taking their intrinsic
        // sizes.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // The array is allocated lazily because this override can run before the field holds an
        // array.
        if (compoundDrawables == null) {
            compoundDrawables = new Drawable[4];
        }
        compoundDrawables[0] = left;
        compoundDrawables[1] = top;
        compoundDrawables[2] = right;
        compoundDrawables[3] = bottom;
    }
}
