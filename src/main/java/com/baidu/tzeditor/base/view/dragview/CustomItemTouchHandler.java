/*
 * Horizontal drag-and-swipe behavior for RecyclerView items, given to ItemTouchHelper. The
 * callback never reports a move as done, so items are not reordered. A swipe only tells the
 * adapter that the item at that position was removed. While a swipe is in progress, the item fades
 * and follows the finger. The public adapter field must be assigned before ItemTouchHelper calls
 * isLongPressDragEnabled, because that call reads it.
 */
package com.baidu.tzeditor.base.view.dragview;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CustomItemTouchHandler extends ItemTouchHelper.Callback {
    public ItemTouchAdapterImpl adapter;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is limited to the horizontal axis, and swipe uses START/END, so swipe directions
        // follow the layout direction.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means ItemTouchHelper does not count the drag as a move, so no onMoved
        // callback follows and the list order stays as it was.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isDragEnabled();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter is told that an item was removed at the holder's current position; no
        // backing data is removed in this method.
        adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) { // 滑动中
            // Alpha falls linearly with distance: a 1080 px wide item swiped by dX = -270 gives 1
            // - 270/1080 = 0.75, and at a full-width swipe alpha reaches 0.
            float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth(); // 随着滑动距离越大，透明度越高
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        }
    }

    /**
     * Adapter base type that the callback expects; drag on long press is on by default, and a
     * subclass can override isDragEnabled to turn it off.
     */
    public static abstract class ItemTouchAdapterImpl extends RecyclerView.Adapter {
        public boolean isDragEnabled() {
            return true;
        }
    }
}
