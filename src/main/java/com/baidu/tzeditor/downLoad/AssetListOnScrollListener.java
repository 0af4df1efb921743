/*
 * Calls onLoadMore when scrolling comes to rest with the last item fully visible, but only if the
 * last movement was downward. onScrolled records the direction, and onScrollStateChanged reads it
 * once the state turns idle. A LinearLayoutManager is required.
 */
package com.baidu.tzeditor.downLoad;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AssetListOnScrollListener extends RecyclerView.OnScrollListener {

    public boolean scrollingDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        //判断是否滚动到底部
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrollingDown) {
            onLoadMore();
        }
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //不向下滚动不加载更多
        scrollingDown = dy > 0;
    }

    public abstract void onLoadMore();

}
