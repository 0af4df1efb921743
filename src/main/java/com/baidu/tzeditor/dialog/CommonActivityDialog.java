/*
 * A full-screen, top-anchored AlertDialog that inflates view_aigc_dialog, pushes its content box
 * down to a quarter of the screen height, and dismisses itself from either button. onCreate fixes
 * the order: window attributes first, then setContentView, then bindViews, which needs the content
 * in place for its lookups. Back presses and outside taps do not close it.
 */
package com.baidu.tzeditor.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.ScreenUtils;

public class CommonActivityDialog extends AlertDialog {

    public RelativeLayout rootLayout;
    public TextView titleText;
    public TextView messageText;
    public TextView confirmText;
    public TextView cancelText;
    public TextView descriptionText;
    public View rootView;
    /**
     * Read only inside applyWindowLayout during onCreate, so it must be set before the first show
     * to take effect.
     */
    public float dimAmount;

    protected CommonActivityDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent means the root's own layout parameters are not applied on inflate, so the
        // window settings below decide its size.
        rootView = getLayoutInflater().inflate(R.layout.view_aigc_dialog, null);
        applyWindowLayout();
        setContentView(rootView);
        // This must follow setContentView, because findViewById on a dialog searches only the
        // installed content.
        bindViews();
        onViewsBound();
    }

    public final void bindViews() {
        titleText = findViewById(R.id.tv_title);
        messageText = findViewById(R.id.tv_message);
        confirmText = findViewById(R.id.tv_confirm);
        cancelText = findViewById(R.id.tv_cancel);
        rootLayout = findViewById(R.id.rl_root);
        descriptionText = findViewById(R.id.tv_description);
        // The cast requires rl_root to sit inside a RelativeLayout in the layout file.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // For example, a screen height of 2400 px gives a top margin of (int)(2400*0.25) = 600 px.
        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight() * 0.25f);
        rootLayout.setLayoutParams(layoutParams);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of getListener is discarded, then the dialog closes.
                getListener(CommonActivityDialog.this);
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(CommonActivityDialog.this);
                dismiss();
            }
        });
    }

    public final void applyWindowLayout() {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // MATCH_PARENT on both axes with TOP gravity lets the window cover the screen, so the
            // margin above controls where the card appears.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.alpha = 1.0f;
            params.dimAmount = dimAmount;
            window.setGravity(Gravity.TOP);
            window.setAttributes(params);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public final void onViewsBound() {
    }

    /**
     * Always returns null as written.
     */
    public static ActionListener getListener(CommonActivityDialog dialog) {
        return null;
    }

    public interface ActionListener {
    }
}
