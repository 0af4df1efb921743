/*
 * Splits horizontalSpacing between neighbouring grid columns and forces each item's width to an
 * equal share of the screen width. An item spanning every column gets no horizontal inset and
 * keeps its own width.
 */
package com.baidu.tzeditor.pay.adpater

import android.graphics.Rect
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.tzeditor.base.utils.ScreenUtils

@StabilityInferred(parameters = 1)
class ProductItemDecoration(
    private val columnCount: Int,
    private val horizontalSpacing: Int,
    private val padding: Int
) : RecyclerView.ItemDecoration() {


    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }

        val layoutManager = parent.layoutManager
        val spanSize = if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup?.getSpanSize(position) ?: 1
        } else {
            1
        }
        if (spanSize == columnCount) {
            outRect.left = 0
            outRect.right = 0
            return
        }

        // An item without grid layout params keeps its own width and gets no horizontal inset.
        val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams ?: return

        // For example, with a 1080px screen, 3 columns, 30 spacing and 60 padding, the gaps total
        // 60 and each item is (1080-60-60)/3 = 320px wide.
        val totalHorizontalSpacing = horizontalSpacing * (columnCount - 1)
        val itemWidth =
            (ScreenUtils.getScreenWidth() - totalHorizontalSpacing - padding) / columnCount
        val spanIndex = layoutParams.spanIndex
        // With 30 spacing and 3 columns, span 0 gets left 0 and right 20, span 1 gets 10 and 10,
        // and span 2 gets 20 and 0. Every item gives up 20 in total and the outer edges stay
        // flush.
        outRect.left = horizontalSpacing * spanIndex / columnCount
        outRect.right =
            horizontalSpacing - (spanIndex + 1) * horizontalSpacing / columnCount


        // The width is overwritten on the item's layout params each time offsets are computed.
        val itemLayoutParams = view.layoutParams
        itemLayoutParams.width = itemWidth
        view.layoutParams = itemLayoutParams
    }
}
