/*
 * A frame view that inflates the sign-success layout and exposes its confirm button and tip text,
 * so the owning dialog can attach the click handler and set the message.
 */
package com.baidu.poly.widget.sign;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.poly.R;

public class ApplySignSuccessView extends FrameLayout {

    private TextView tipView;
    private TextView sureBtn;

    public ApplySignSuccessView(Context context) {
        super(context);
        initViews();
    }

    public ApplySignSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ApplySignSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this as root, View.inflate attaches the layout to the frame, so the returned view
        // is this frame itself.
        View view = View.inflate(getContext(), R.layout.poly_view_apply_sign_success, this);
        tipView = view.findViewById(R.id.poly_notice_dialog_tips);
        sureBtn = view.findViewById(R.id.poly_notice_known_single_btn);
    }

    /**
     * The owner attaches its own click handling; this view sets none.
     */
    public TextView getSureBtn() {
        return sureBtn;
    }

    /**
     * Null or empty text is ignored, keeping whatever tip the layout defines.
     */
    public void setTipText(String txt) {
        if (!TextUtils.isEmpty(txt) && tipView != null) {
            tipView.setText(txt);
        }
    }
}
