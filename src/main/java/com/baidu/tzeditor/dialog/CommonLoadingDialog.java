/*
 * A fixed-size loading AlertDialog that shows a Lottie animation, a tip line and an optional close
 * button. onCreate sets the window to 150x160 dp, installs the content, then finds and configures
 * the views. The animation starts when the dialog is shown and stops when it is dismissed.
 */
package com.baidu.tzeditor.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

/**
 * 加载
 */
public class CommonLoadingDialog extends AlertDialog {

    public LottieAnimationView lottieView;
    public ImageView closeButton;
    public TextView tipText;
    public View rootView;
    public float dimAmount;
    /**
     * closeVisible and tipMessage are read once in setupViews during onCreate, so later changes do
     * not reach the views already built.
     */
    public boolean closeVisible;
    public String tipMessage;

    protected CommonLoadingDialog() {
        super(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.dialog_common_layout, null);
        // This runs before setContentView, which is where the size and dim are fixed.
        applyWindowLayout();
        setContentView(rootView);
        findViews();
    }

    public final void findViews() {
        // The lookup goes through rootView directly, so it does not depend on the dialog's content
        // search.
        lottieView = rootView.findViewById(R.id.lottie_common_dialog);
        closeButton = rootView.findViewById(R.id.iv_close_common_dialog);
        tipText = rootView.findViewById(R.id.tv_tip_common_dialog);
        setupViews();
    }

    public final void setupViews() {
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        tipText.setText(tipMessage);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the dialog is dismissed before getListener is called, the reverse of the
                // other dialogs in this package.
                dismiss();
                getListener(CommonLoadingDialog.this);
            }
        });
    }

    public final void applyWindowLayout() {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // dpToPx scales by display density, so the pixel size varies by device while the dp
            // size stays fixed.
            params.width = DensityUtils.dpToPx(150.0f);
            params.height = DensityUtils.dpToPx(160.0f);
            params.alpha = 1.0f;
            params.dimAmount = dimAmount;
            window.setAttributes(params);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingListener getListener(CommonLoadingDialog dialog) {
        return null;
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so lottieView is set by the time it is
        // checked.
        super.show();
        // On a repeat show the existing view is reused and the animation restarts.
        if (null != lottieView) {
            lottieView.playAnimation();
        }
    }


    @Override
    public void dismiss() {
        // When the host Activity is finishing or destroyed, the window is left alone instead of
        // being removed.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
        // The animation is cancelled even when the dismiss itself was skipped.
        if (null != lottieView) {
            lottieView.cancelAnimation();
        }
    }

    public interface LoadingListener {
    }
}
