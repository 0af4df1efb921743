/*
 * Shows a login guide bubble: a text view with part of its string highlighted, plus one arrow that
 * sits either above the text or to its left. Construction inflates the layout into this view, sets
 * the styled text, then calls updateArrowState. That method toggles the two arrows, puts the
 * text's gap on the arrow side, and passes the visible arrow to adjustArrowLayout, which centers
 * it or places it at an offset. arrowDirection and arrowOffset are plain fields read only by these
 * methods, so updateArrowState must run again after either one changes.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

public class RecentlyLoginGuideView extends RelativeLayout {
    public View topArrowView;
    public View leftArrowView;
    public TextView guideTextView;
    /**
     * 0 picks the top arrow and a top gap on the text; any other value picks the left arrow and a
     * left gap.
     */
    public int arrowDirection = 0;
    /**
     * Offset in pixels of the arrow along the bubble edge. 0 means centered; any other value is
     * truncated to int when it is used as a margin.
     */
    public float arrowOffset = 0;

    public RecentlyLoginGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentlyLoginGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Acts only when the arrow's params are RelativeLayout params. Example: arrowDirection 0 with
     * arrowOffset 24.7 gives leftMargin 24 and topMargin 0 with no centering rule; with
     * arrowOffset 0 the arrow gets CENTER_HORIZONTAL and both margins 0.
     */
    public final void adjustArrowLayout(View arrowView) {
        if (arrowView == null) {
            return;
        }
        if (arrowView.getLayoutParams() instanceof LayoutParams) {
            LayoutParams layoutParams = (LayoutParams) arrowView.getLayoutParams();
            if (arrowOffset != 0) {
                // Both centering rules are dropped because a centering rule would override the
                // margin position.
                layoutParams.removeRule(CENTER_VERTICAL);
                layoutParams.removeRule(CENTER_HORIZONTAL);
                if (arrowDirection == 0) {
                    layoutParams.leftMargin = (int) arrowOffset;
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.topMargin = (int) arrowOffset;
                    layoutParams.leftMargin = 0;
                }
            } else {
                layoutParams.addRule(arrowDirection == 0 ? CENTER_HORIZONTAL : CENTER_VERTICAL);
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            }
            arrowView.setLayoutParams(layoutParams);
        }
    }

    public final void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_recently_login_guide, this);
        topArrowView = contentView.findViewById(R.id.v_top_arrow);
        leftArrowView = contentView.findViewById(R.id.v_left_arrow);
        guideTextView = contentView.findViewById(R.id.tv_login_guide);
        updateGuideText();
        updateArrowState();
    }

    public final void updateGuideText() {
        if (guideTextView == null || getContext() == null) {
            return;
        }
        CharSequence guideString = getContext().getString(R.string.recent_use_login_guide);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(guideString);
        // Color and bold cover characters 2 and 3, since the end index is exclusive. The string
        // resource must therefore have at least 4 characters, or setSpan throws
        // IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.color_6180FF)), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideTextView.setText(spannableString);
    }

    public final void updateArrowState() {
        if (guideTextView == null || !(guideTextView.getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }

        MarginLayoutParams layoutParams = (MarginLayoutParams) guideTextView.getLayoutParams();
        // A 6 dp gap between text and arrow, applied only on the side where the visible arrow
        // sits; the other margin is reset to 0.
        int spaceMargin = DensityUtils.dp2px(6f);
        if (arrowDirection == 0) {
            topArrowView.setVisibility(VISIBLE);
            leftArrowView.setVisibility(GONE);
            layoutParams.topMargin = spaceMargin;
            layoutParams.leftMargin = 0;
        } else {
            topArrowView.setVisibility(GONE);
            leftArrowView.setVisibility(VISIBLE);
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = spaceMargin;
        }
        adjustArrowLayout(arrowDirection == 0 ? topArrowView : leftArrowView);
        guideTextView.setLayoutParams(layoutParams);
    }
}
