/*
 * Exposes the R.styleable arrays of the editor's custom views, plus two attribute indexes of
 * AutoLinefeedLayout, for reading TypedArray values by position.
 */
package res;

import com.baidu.dumate.R;

/**
 * Attributes of the editor's custom views, each in the index order of its declare-styleable.
 */
public final class StyleableAttrs {
    public static final int[] AutoLinefeedLayout = R.styleable.AutoLinefeedLayout;
    /**
     * Index constants are positions within the AutoLinefeedLayout array, valid only on a
     * TypedArray obtained with that array.
     */
    public static final int AutoLinefeedLayout_horizontalSpacing = R.styleable.AutoLinefeedLayout_horizontalSpacing;
    public static final int AutoLinefeedLayout_verticalSpacing = R.styleable.AutoLinefeedLayout_verticalSpacing;
    public static final int[] AddMaterialImageView = R.styleable.AddMaterialImageView;
    public static final int[] CustomTextView = R.styleable.CustomTextView;
    public static final int[] SectorProgressView = R.styleable.SectorProgressView;
    public static final int[] SpeedRulerView = R.styleable.SpeedRulerView;
}
