/*
 * Shows a full-screen, non-cancellable dialog inflated from the reward-coin layout, with its
 * content placed a quarter of the screen height from the top. onCreate runs in a fixed order:
 * inflate the layout, style the window, set the content, then look up the views and wire the
 * confirm card. Tapping the confirm card dismisses the dialog.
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

public class RewardCoinActivityDialog extends AlertDialog {
    /**
     * Copied into the window attributes by applyWindowStyle during onCreate, so it must be set
     * before the dialog is first shown; left at its default of 0 the background behind the dialog
     * is not dimmed.
     */
    public float dimAmount;
    public View contentView;

    public TextView tvTitle;
    public TextView tvMessage;
    public View cardConfirm;
    public RelativeLayout rlRoot;
    public TextView tvDescription;

    protected RewardCoinActivityDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.view_reward_coin_dialog, null);
        // Window attributes are applied before setContentView, and findViewById only finds the
        // views after setContentView, which is why initViews comes last.
        applyWindowStyle();
        setContentView(contentView);
        initViews();
        initData();
    }

    public final void applyWindowStyle(){
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.alpha = 1.0f;
            wlp.dimAmount = dimAmount;
            window.setGravity(Gravity.TOP);
            window.setAttributes(wlp);
        }
        // Back presses and outside touches cannot close the dialog, which leaves the confirm card
        // to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public final void initViews(){
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        cardConfirm = findViewById(R.id.card_confirm);
        rlRoot = findViewById(R.id.rl_root);
        tvDescription = findViewById(R.id.tv_description);

        // 设置marginTop
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlRoot.getLayoutParams();
        // For example, a 2400 px tall screen gives a 600 px top margin. The cast requires rl_root
        // to sit inside a RelativeLayout.
        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight() * 0.25f);
        rlRoot.setLayoutParams(layoutParams);

        cardConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardCoinActivityDialog.getCallback(RewardCoinActivityDialog.this);
                RewardCoinActivityDialog.this.dismiss();
            }
        });
    }

    public static RewardCallback getCallback(RewardCoinActivityDialog dialog){
        return null;
    }

    public final void initData(){

    }

    public interface RewardCallback {

    }
}
