/*
 * A full-screen, top-anchored invite AlertDialog that inflates view_invite_user_dialog and offsets
 * its content box by a quarter of the screen height. onCreate sets the window attributes, installs
 * the content, then binds views, and it must keep that order for the view lookups to succeed.
 * Confirm, cancel and close each call getListener and then dismiss.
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

/**
 * 邀请活动弹框
 */
public class InviteUserActivityDialog extends AlertDialog {

    public RelativeLayout rootLayout;
    public TextView titleText;
    public TextView messageText;
    public TextView confirmText;
    public TextView cancelText;

    public View closeButton;
    public View rootView;
    /**
     * Applied only in applyWindowLayout during onCreate, so set it before the first show.
     */
    public float dimAmount;

    protected InviteUserActivityDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.view_invite_user_dialog, null);
        applyWindowLayout();
        setContentView(rootView);
        // This must follow setContentView, because the dialog's findViewById searches only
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
        // Unlike CommonActivityDialog, this one adds a close view as a third way out.
        closeButton = findViewById(R.id.iv_close);
        // The cast requires rl_root to be a child of a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // For example, on a 1920 px tall screen the box starts (int)(1920*0.25) = 480 px from the
        // top.
        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight() * 0.25f);
        rootLayout.setLayoutParams(layoutParams);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(InviteUserActivityDialog.this);
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(InviteUserActivityDialog.this);
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three handlers behave the same way: they call getListener, drop its result,
                // and close.
                getListener(InviteUserActivityDialog.this);
                dismiss();
            }
        });
    }

    public final void applyWindowLayout() {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // MATCH_PARENT on both axes with TOP gravity covers the screen, so only the margin
            // places the content.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.alpha = 1.0f;
            params.dimAmount = dimAmount;
            window.setGravity(Gravity.TOP);
            window.setAttributes(params);
        }
        // Back presses and outside taps are ignored, so the buttons are the only way to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public final void onViewsBound() {
    }

    /**
     * Always returns null as written.
     */
    public static InviteListener getListener(InviteUserActivityDialog dialog) {
        return null;
    }

    public interface InviteListener {
    }
}
