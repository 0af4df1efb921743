/*
 * A loading AlertDialog that cycles through tip strings and shows a percentage text, starting at
 * the first tip and 0% on every show. onCreate fills in a default tip if none were given, records
 * the tip count and builds the views. show schedules a message on the main-thread handler after
 * dismissDelay, and dismiss removes it.
 */
package com.baidu.tzeditor.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.ListUtils;
import com.baidu.tzeditor.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟进度的加载对话框
 */
public class FakeCommonLoadingDialog extends AlertDialog {

    public LottieAnimationView lottieView;
    public ImageView closeButton;
    public TextView tipText;
    public TextView processText;

    /**
     * Must be assigned before the first show; after onCreate it holds at least one entry.
     */
    public List<String> tips;

    /**
     * A static value shared by every instance, so changing it affects all dialogs; it defaults to
     * 2000 ms.
     */
    public static long dismissDelay = 2 * 1000;

    public View rootView;
    public float dimAmount;
    public boolean closeVisible;
    /**
     * Bound to the main looper, so its messages run on the UI thread whichever thread posted them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    private static final int MSG_WHAT = 1;

    /**
     * tipIndex is the current position in tips, and tipCount is the list size captured in
     * onCreate; it does not follow later edits to tips.
     */
    public int tipIndex = 0;
    public int tipCount = 0;

    protected FakeCommonLoadingDialog() {
        super(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.dialog_fake_common_layout, null);
        applyWindowLayout();
        setContentView(rootView);
        // When ListUtils reports tips as empty, a one-item list with the default loading string
        // replaces it.
        if (ListUtils.isEmpty(tips)) {
            tips = new ArrayList<>();
            String tip = getContext().getString(R.string.baike_card_search_loading_tips);
            tips.add(tip);
        }
        tipCount = tips.size();
        findViews();
    }

    public final void findViews() {
        lottieView = rootView.findViewById(R.id.lottie_common);
        closeButton = rootView.findViewById(R.id.iv_close);
        tipText = rootView.findViewById(R.id.tv_tips);
        processText = rootView.findViewById(R.id.tv_process);
        // closeVisible is read only here, during onCreate.
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getListener runs before the dismiss, and its result is discarded.
                getListener(FakeCommonLoadingDialog.this);
                dismiss();
            }
        });
        // Called here so the views hold their first values even before show runs.
        resetProgress();
    }

    public final void resetProgress() {
        // 重置为第一条文案和0%进度
        tipIndex = 0;
        // The list is never empty at this point, so index 0 is always valid.
        tipText.setText(tips.get(tipIndex));
        processText.setText("0%");
    }

    public final void applyWindowLayout() {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DensityUtils.dpToPx(162.0f);
            params.height = DensityUtils.dpToPx(164.0f);
            params.alpha = 1.0f;
            params.dimAmount = dimAmount;
            window.setAttributes(params);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static FakeLoadingListener getListener(FakeCommonLoadingDialog dialog) {
        return null;
    }

    @Override
    public void show() {
        super.show();
        // This must come after super.show, because the first show is what creates tipText through
        // onCreate.
        resetProgress();
        // It is posted after dismissDelay, 2000 ms by default, and dismiss removes any still
        // pending.
        handler.sendEmptyMessageDelayed(MSG_WHAT, dismissDelay);
        if (null != lottieView) {
            lottieView.playAnimation();
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the pending message stops a delayed entry from reaching a dialog that is
        // already closed.
        handler.removeMessages(MSG_WHAT);
        if (null != lottieView) {
            lottieView.cancelAnimation();
        }
    }

    public interface FakeLoadingListener {
    }
}
