/*
 * A caption bar built in code: it sets a background colour, takes the full width at a fixed
 * height, and places a title TextView at the bottom left and a close ImageView at the bottom
 * right. Both children are dp_px_100 tall and share the same bottom margin, so they line up. The
 * constructor runs initViews before setupClickListeners because the click listener needs closeView
 * to exist.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.dumate.R;

public class IdentifyCaptionView extends FrameLayout {
    public TextView titleView;
    public ImageView closeView;

    public IdentifyCaptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdentifyCaptionView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setupClickListeners();
    }

    // No listener is held by this view, so this always yields null
    public static EventListener getEventListener(IdentifyCaptionView view) {
        // Calling a method on the argument makes a null view fail here with a
        // NullPointerException.
        view.getClass();
        return null;
    }

    public final void initViews() {
        setBackgroundColor(getResources().getColor(R.color.color_ff3a3c4c));
        // The view sets its own size: full parent width, with the height taken from dp_px_200.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.dp_px_200)));

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_px_33));
        titleView.setTextColor(getResources().getColor(R.color.color_ffd1d1d1));
        LayoutParams textLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.dp_px_100));
        // The left and bottom margins, together with BOTTOM gravity, anchor the title in the
        // lower-left corner.
        textLP.leftMargin = (int) getResources().getDimension(R.dimen.dp_px_64);
        textLP.bottomMargin = (int) getResources().getDimension(R.dimen.dp_px_20);
        textLP.gravity = Gravity.BOTTOM;
        addView(titleView, textLP);

        closeView = new ImageView(getContext());
        LayoutParams ivLP = new LayoutParams((int) getResources().getDimension(R.dimen.dp_px_100),
                (int) getResources().getDimension(R.dimen.dp_px_100));
        ivLP.rightMargin = (int) getResources().getDimension(R.dimen.dp_px_34);
        ivLP.bottomMargin = (int) getResources().getDimension(R.dimen.dp_px_20);
        // END follows the layout direction, so the close button sits on the trailing side in
        // right-to-left layouts.
        ivLP.gravity = Gravity.END | Gravity.BOTTOM;
        closeView.setImageResource(R.mipmap.close_gray);

        // Padding on every side shrinks the drawn image to the box size minus twice the padding,
        // while the whole dp_px_100 box stays tappable.
        int iconPadding = (int) getResources().getDimension(R.dimen.dp_px_30);
        closeView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        addView(closeView, ivLP);
    }

    public final void setupClickListeners() {
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getEventListener(IdentifyCaptionView.this);
            }
        });
    }

    public void setEventListener(EventListener listener) {
    }


    public interface EventListener {
    }
}
