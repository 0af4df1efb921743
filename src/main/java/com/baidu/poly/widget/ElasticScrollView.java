/*
 * Adds a rubber-band effect to a ScrollView: when a vertical drag happens while the view is
 * scrolled to its top or bottom, the first child is shifted by half the finger movement. On
 * release it is moved back with a 200 ms animation. dispatchTouchEvent first decides whether the
 * gesture is vertical, and only then forwards events to handleTouchEvent. handleTouchEvent records
 * the child's resting bounds on the first shift and restores them on release. The child is taken
 * in onFinishInflate, so the effect works only for a layout with a child inflated from XML.
 */
package com.baidu.poly.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ElasticScrollView extends ScrollView {

    /**
     * Last Y seen by handleTouchEvent. It is kept apart from lastTouchYPos, which
     * dispatchTouchEvent uses for direction detection.
     */
    private float lastTouchY;
    private View contentView;

    /**
     * Empty means the content sits at its resting layout. It is filled only the first time the
     * content is shifted, so later moves never overwrite the true resting position.
     */
    private final Rect originalRect = new Rect();

    private boolean isPulling = false;

    public ElasticScrollView(Context context) {
        this(context, null);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElasticScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set once a single move step is both more vertical than horizontal and larger than 12 px. It
     * stays true until the gesture ends.
     */
    private boolean isVerticalDrag = false;
    private float lastTouchX = 0.0f;
    private float lastTouchYPos = 0.0f;
    private float deltaX = 0.0f;
    private float deltaY = 0.0f;

    private void resetState() {
        this.lastTouchX = 0.0f;
        this.lastTouchYPos = 0.0f;
        this.deltaX = 0.0f;
        this.deltaY = 0.0f;
        this.isVerticalDrag = false;
    }

    /**
     * 触摸事件
     */
    public void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isContentMoved()) {
                    resetContentPosition();
                }
                isPulling = false;
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // The distance moved since the previous move event. On the first forwarded move,
                // lastTouchY may be left over from an earlier gesture, so the step is treated as 0
                // to avoid a jump.
                int deltaY = (int) (lastTouchY - y);
                if (!isPulling) {
                    deltaY = 0;
                }
                lastTouchY = y;
                if (isAtScrollEdge()) {
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(),
                                contentView.getRight(),
                                contentView.getBottom());
                    }
                    // Moving half the finger distance gives the resistance feel. For example, a
                    // finger moving 40 px down gives deltaY = -40, so top and bottom each grow by
                    // 20 and the content slides 20 px down.
                    contentView.layout(contentView.getLeft(), contentView.getTop() - deltaY / 2,
                            contentView.getRight(), contentView.getBottom() - (deltaY / 2));
                }
                isPulling = true;
                break;
        }
    }

    /**
     * 检查原始位置是否为空。
     *
     * @return 如果内容已移动，则返回true
     */
    public boolean isContentMoved() {
        return !originalRect.isEmpty();
    }

    /**
     * 判断是否到达滚动视图的顶部或底部。
     *
     * @return 如果滚动到顶部或底部，则返回true
     */
    public boolean isAtScrollEdge() {
        // offset is the largest scroll value. For example, a 1500 px child in a 1000 px view is at
        // its bottom when scrollY equals 500.
        int offset = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        // 如果滚动到顶部或底部，则返回true
        return scrollY == 0 || scrollY == offset;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x1 = ev.getX();
        float y1 = ev.getY();
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            this.deltaX = x1 - this.lastTouchX;
            this.deltaY = y1 - this.lastTouchYPos;

            // Deltas are measured between consecutive events, so the 12 px threshold applies to a
            // single step, not to the total drag.
            if (Math.abs(this.deltaX) < Math.abs(this.deltaY)) {//如果上下滑动的位移大于左右滑动的位移
                float absY = Math.abs(this.deltaY);
                if (absY > 12) {// 如果上下滑动的距离大于12;主要就是判断滑动的方向
                    isVerticalDrag = true;
                }
            }
        }

        // Updated for every action, including ACTION_DOWN, so the first move is measured from the
        // touch-down point.
        lastTouchX = x1;
        lastTouchYPos = y1;
        // The super call below still runs for every event, so normal scrolling continues alongside
        // the elastic shift.
        if (isVerticalDrag && contentView != null) {
            handleTouchEvent(ev);
        }

        // 返回super的实现
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 获取ScrollView的子View，作为弹性滚动内容
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    /**
     * Requires originalRect to be set, as isContentMoved checks. The layout snaps back immediately
     * and the animation only smooths the visual change. Clearing the rect afterwards lets the next
     * edge pull record fresh bounds.
     */
    public void resetContentPosition() {
        // 创建内容的动画效果，使用TranslateAnimation进行平滑的位置移动
        TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop(),
                originalRect.top);
        animation.setDuration(200);
        contentView.startAnimation(animation);
        // 将contentView还原到原始位置
        contentView.layout(originalRect.left, originalRect.top, originalRect.right,
                originalRect.bottom);
        // 将矩形置为空
        originalRect.setEmpty();
    }
}
