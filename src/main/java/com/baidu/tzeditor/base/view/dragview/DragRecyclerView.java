/*
 * A RecyclerView that holds drag state fields: a position, the item view where the drag started,
 * and start and current XY arrays, all assigned by callers. It also looks up the WindowManager
 * when it is constructed. Both touch overrides return false without calling super, so
 * RecyclerView's own touch-driven scrolling does not run and the view never consumes touch events
 * itself.
 */
package com.baidu.tzeditor.base.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class DragRecyclerView extends RecyclerView {
    public WindowManager windowManager;

    public int dragPosition;

    public View startDragItemView = null;
    public float[] dragStartXY = null;
    public float[] dragCurrentXY = null;

    public void setDragPosition(int dragPosition) {
        this.dragPosition = dragPosition;
    }

    public void setStartDragItemView(View startDragItemView) {
        this.startDragItemView = startDragItemView;
    }

    /**
     * The two-argument constructor is the one layout inflation calls; it passes a defStyleAttr of
     * 0.
     */
    public DragRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The WindowManager is taken from the context passed in, not from the application.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Never intercepting means touch streams go on to the child item views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false reports that no gesture was handled, so later events of the stream are
        // not sent here.
        return false;

    }

}
