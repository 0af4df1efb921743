/*
 * Turns horizontal swipes on a drawer's main container into drawer drags. The host view group
 * feeds events to onInterceptTouchEvent first. ACTION_DOWN records the start point, and a move
 * that passes the touch slop, beats the vertical distance and is not claimed by a horizontally
 * scrollable child is intercepted. onTouchEvent then applies a dead zone, fixes the drawer side,
 * reports offsets through the callback and, on up or cancel, chooses between open and close using
 * distance or fling velocity. Gesture state lives in the fields and is reset at the end of every
 * gesture.
 */
package com.baidu.dumate.widget.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 抽屉的横向滑动手势处理
 */
public class DrawerTouchHelper {

    @NonNull
    public final Context context;
    @NonNull
    public final DrawerCallback callback;
    /**
     * The platform's touch slop, in pixels, is the minimum horizontal travel before a move is
     * intercepted.
     */
    public final int touchSlop;

    /**
     * Fixed on the first dragging move, and reset to NO_GRAVITY when the gesture ends.
     */
    public int dragGravity = Gravity.NO_GRAVITY;
    public float initialX;
    /**
     * Updated only on moves that no child claims, so cdx stays incremental.
     */
    public float lastX;
    public float initialY;
    public boolean dragging = false;
    public boolean shouldOpen = false;
    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent. When it is false, later moves in either method
     * do nothing.
     */
    public boolean canDrag = false;

    /**
     * Obtained lazily once the dead zone is passed, and recycled at gesture end.
     */
    @Nullable
    public VelocityTracker velocityTracker = null;

    /**
     * At density 3 these are 24 px of dead zone, 240 px to settle open, and 450 px per second for
     * a fling.
     */
    public final int dragStartDistance;
    public final int settleDistance;
    public final int flingVelocity;

    public DrawerTouchHelper(@NonNull Context context, @NonNull DrawerCallback callback) {
        this.context = context;
        this.callback = callback;
        ViewConfiguration vc = ViewConfiguration.get(context);
        this.touchSlop = vc.getScaledTouchSlop();

        this.dragStartDistance = dpToPx(8);
        this.settleDistance = dpToPx(80);
        this.flingVelocity = dpToPx(150);
    }

    /**
     * Searches topmost-first for visible children under the point, shifting coordinates by the
     * parent's scroll and the child's position. It returns true if any descendant can scroll
     * against dx. The root is passed with checkV false, so the container itself is not tested.
     */
    public final boolean canChildScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();

            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                int cx = x + scrollX;
                if (cx >= child.getLeft() && cx < child.getRight()) {
                    int cy = y + scrollY;
                    if (cy >= child.getTop() && cy < child.getBottom()
                            && canChildScroll(child, true,
                            dx, cx - child.getLeft(), cy - child.getTop())) {
                        return true;
                    }
                }
            }
        }

        // A finger moving right (dx > 0) asks whether the view can scroll toward negative x.
        return checkV && v.canScrollHorizontally(-dx);
    }

    public final int dpToPx(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @SuppressLint("RtlHardcoded")
    public final boolean isDragAllowed(float dx) {
        // A rightward swipe opens the left drawer and a leftward swipe opens the right one. A dx
        // of 0 is never allowed.
        return dx > 0 && callback.isDragEnabled(Gravity.LEFT)
                || dx < 0 && callback.isDragEnabled(Gravity.RIGHT);
    }

    @SuppressLint("RtlHardcoded")
    public final boolean isAnyDrawerOpened() {
        return callback.isDrawerOpen(Gravity.LEFT) || callback.isDrawerOpen(Gravity.RIGHT);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                initialX = x;
                lastX = x;
                initialY = y;
                // A container that has not been laid out yet has width 0, which blocks dragging
                // for this gesture.
                canDrag = callback.getDrawerMainContainer().getWidth() > 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!canDrag) {
                    return false;
                }

                // cdx is measured from the previous move, not from the start, to test the
                // direction of this step only.
                int cdx = (int) (x - lastX);

                // 如果子view可以横向滚动，则这里不再处理
                if (canChildScroll(callback.getDrawerMainContainer(), false, cdx, (int) x, (int) y)) {
                    // A scrollable child keeps the gesture, so the drawer does not intercept.
                    return false;
                }
                lastX = x;

                final float dx = x - initialX;
                // For example, with a 24 px slop, dx 30 and dy 10 intercept, while dx 30 and dy 40
                // do not.
                if (!(Math.abs(dx) > touchSlop && Math.abs(dx)
                        > Math.abs(y - initialY))) {
                    break;
                }
                return isDragAllowed(dx);
            }
        }

        return false;
    }

    @SuppressLint("RtlHardcoded")
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (!canDrag) {
                    return false;
                }

                final float dx = x - initialX;
                // No drag starts while either drawer is already open.
                if (isAnyDrawerOpened() || !isDragAllowed(dx)) {
                    return false;
                }

                final float offset = Math.abs(dx);
                // Inside the dead zone before a drag begins this returns false, because dragging
                // is false.
                if (offset <= dragStartDistance && !dragging) {
                    return dragging;
                }

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);

                // Captured before dragging is set, so onDragStart fires only on the first dragging
                // move, and after its onDrag.
                final boolean beganDrag = !dragging;
                dragging = true;

                // Recomputed on every move, so the release decision uses the latest distance
                // unless a fling overrides it.
                shouldOpen = offset > settleDistance;

                if (dragGravity == Gravity.NO_GRAVITY) {
                    dragGravity = dx > 0 ? Gravity.LEFT : Gravity.RIGHT;
                } else if (dragGravity == Gravity.LEFT && dx < 0 ||
                        dragGravity == Gravity.RIGHT && dx > 0) {
                    // Moving back past the start in the opposite direction rebases initialX here
                    // and reports nothing for this event.
                    initialX = x;
                    return false;
                }

                // The dead zone is subtracted so the drag starts near 0: an offset of 30 px with a
                // 24 px dead zone reports 6.
                callback.onDrag(dragGravity, offset - dragStartDistance);

                if (beganDrag) {
                    callback.onDragStart();
                }

                return dragging;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    if (velocityTracker != null) {
                        // The argument 1000 gives velocity in pixels per second, matching
                        // flingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        float xVelocity = velocityTracker.getXVelocity();
                        final boolean isLeft = dragGravity == Gravity.LEFT;
                        // A fast rightward fling opens a left drawer and closes a right one. A
                        // slow release falls back to the distance rule.
                        if (xVelocity > flingVelocity) {
                            shouldOpen = isLeft;
                        } else if (xVelocity < -flingVelocity) {
                            shouldOpen = !isLeft;
                        }
                    }

                    if (shouldOpen) {
                        callback.openDrawer(dragGravity);
                    } else {
                        callback.closeDrawer(dragGravity);
                    }
                }
                // State is cleared on every up or cancel, dragging or not, so the next gesture
                // starts fresh.
                dragging = false;
                shouldOpen = false;
                dragGravity = Gravity.NO_GRAVITY;
                canDrag = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Returning true for other actions, including ACTION_DOWN, keeps the rest of the gesture
        // coming here.
        return true;
    }

    public interface DrawerCallback {

        boolean isDragEnabled(int drawerGravity);

        void onDragStart();

        void onDrag(int drawerGravity, float offset);

        void openDrawer(int drawerGravity);

        void closeDrawer(int drawerGravity);

        boolean isDrawerOpen(int drawerGravity);

        @NonNull
        View getDrawerMainContainer();
    }
}
