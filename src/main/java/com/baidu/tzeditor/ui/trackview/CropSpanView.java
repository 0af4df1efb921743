/*
 * Horizontal crop-window view inflated from a layout holding two handle images and two spacer
 * views. Both handles share one touch listener, which turns each drag into a horizontal pixel
 * delta. It passes that delta, and which handle moved, through the static moveHand to onHandMoved.
 * The listener keeps the last raw X between events, so a drag must begin with ACTION_DOWN for the
 * first delta to be correct.
 */
package com.baidu.tzeditor.ui.trackview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

/**
 * 裁剪窗口控制的view
 */
public class CropSpanView extends LinearLayout {

    public ImageView leftHand, rightHand;
    public View startEmpty, endEmpty;
    public int handWidth = DensityUtils.dpToPx(20);
    public long lastEventTime = 0;

    public CropSpanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropSpanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CropSpanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(Context context) {
        setOrientation(HORIZONTAL);

        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_span_crop_view, this);
        leftHand = rootView.findViewById(R.id.iv_left_hand);
        rightHand = rootView.findViewById(R.id.iv_right_hand);
        startEmpty = rootView.findViewById(R.id.v_start_empty);
        endEmpty = rootView.findViewById(R.id.v_end_empty);
        leftHand.setOnTouchListener(touchListener);
        rightHand.setOnTouchListener(touchListener);

    }

    public View.OnTouchListener touchListener = createTouchListener();

    public View.OnTouchListener createTouchListener() {
        return new OnTouchListener() {

            // Shared by both handles and reset on every ACTION_DOWN.
            public float mLastRawX = 0;
            public boolean isLeftHand = false;
            public boolean movingLeft = false;

            // 实现onTouch事件
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下时记录位置
                    mLastRawX = event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // 移动后的处理
                    // Raw screen X keeps the delta independent of the handle's own position.
                    // Example: down at 300 and a move to 290 give -10 with movingLeft true; a next
                    // move to 295 gives +5.
                    float rawX = event.getRawX();
                    float dis = rawX - mLastRawX;
                    // Recomputed on every move, since either handle can start a drag through the
                    // same listener.
                    isLeftHand = view.getId() == R.id.iv_left_hand;
                    movingLeft = dis < 0;
                    moveHand(CropSpanView.this, isLeftHand, dis);
                    mLastRawX = rawX;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 抬起时不做处理
                }

                // Always consumes the event so the handle keeps receiving the rest of the gesture
                // after ACTION_DOWN.
                return true;
            }
        };
    }

    /**
     * 左右滑块移动
     * @param isLeft false->右滑块
     * @param dis 移动距离
     */
    public static void moveHand(CropSpanView view, boolean isLeft, float dis) {
        view.onHandMoved(isLeft, dis);
    }

    public final void onHandMoved(boolean isLeft, float dis) {}

    public void setOnVideoSelectListener(VideoSelectListener listener) {}

    public interface VideoSelectListener {
    }
}
