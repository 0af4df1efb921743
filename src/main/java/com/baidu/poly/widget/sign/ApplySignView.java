/*
 * A frame view holding the agreement prompt for enabling small-amount password-free payment:
 * title, detail text, close icon and a progress button. The owner reads the button and close icon
 * through getters to attach listeners. It toggles them with setLoading() while a request runs and
 * restores them with resetButton(). Tip and detail font sizes are scaled down on screens narrower
 * than 1080 px.
 */
package com.baidu.poly.widget.sign;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.poly.R;
import com.baidu.poly.widget.ProgressButton;

public class ApplySignView extends FrameLayout {

    private TextView titleView;
    private ImageView closeView;
    private TextView noPwdImgTip;
    private TextView detailView;
    private ProgressButton progressBtn;

    public ApplySignView(Context context) {
        super(context);
        initViews();
    }

    public ApplySignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ApplySignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.poly_view_apply_sign, this);
        titleView = findViewById(R.id.poly_apply_sign_title);
        closeView = findViewById(R.id.poly_guide_agree_no_pwd_close);
        noPwdImgTip = findViewById(R.id.poly_sdk_no_pwd_img_tip);
        detailView = findViewById(R.id.poly_sdk_no_pwd_tip_detail);
        progressBtn = findViewById(R.id.agree_no_pwd_pay_btn);
        // Fixed button label; it is not overwritten by setTitle() or setDetail().
        progressBtn.setText("立即开启小额免密支付");
        //根据分辨率缩放字体大小
        float scale = getFontScaleValue();
        // Sizes are in the TextView default unit (sp); for example, a 720 px screen gives scale
        // 0.72, so 15 becomes 10.8 and 12 becomes 8.64.
        noPwdImgTip.setTextSize(15 * scale);
        detailView.setTextSize(12 * scale);
    }

    /**
     * Undoes setLoading(): stops the spinner, re-enables and unpresses the button, and makes the
     * close icon clickable again.
     */
    public void resetButton() {
        if (progressBtn != null) {
            progressBtn.stopLoading();
            progressBtn.setEnable(true);
            progressBtn.setPressed(false);
        }
        if (closeView != null) {
            closeView.setClickable(true);
        }
    }

    public ImageView getCloseView() {
        return closeView;
    }

    /**
     * Widths of 1080 px and up return 1; below that the width is divided by 1000. For example, 720
     * gives 0.72 and 1040 gives 1.04, so widths from 1001 to 1079 scale slightly above 1.
     */
    public float getFontScaleValue() {
        int scaleWidthPx = 1000;
        int mini = 1080;
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        if (widthPixels >= mini) {
            return 1f;
        }
        return widthPixels / (float) scaleWidthPx;
    }

    public ProgressButton getProgressBtn() {
        return progressBtn;
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The button always starts loading, becomes disabled and shows pressed, whatever the argument;
     * only the close icon's clickability follows it.
     */
    public void setLoading(boolean loading) {
        if (progressBtn != null) {
            progressBtn.startLoading();
            progressBtn.setEnable(false);
            progressBtn.setPressed(true);
        }
        if (closeView != null) {
            closeView.setClickable(loading);
        }
    }

    /**
     * Text and colour are applied independently; a colour that fails to parse is caught and
     * printed after the text has already been set, leaving the previous colour.
     */
    public void setDetail(String detail, String color) {
        try {
            if (!TextUtils.isEmpty(detail) && detailView != null) {
                detailView.setText(detail);
            }
            if (!TextUtils.isEmpty(color) && detailView != null) {
                int mColor = Color.parseColor(color);
                detailView.setTextColor(mColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
