/*
 * Shows a list of score packages in a RecyclerView and tracks which one is selected. Only the
 * first item can use the full-width layout, and only when its layoutType is 1; every other item
 * uses the compact layout. Both holder types share selectedPosition. A tap calls select, which
 * rebinds the old and new rows so their containers swap selected state, and then passes the tapped
 * product to onItemClick. getSelectedItem reads the same index, so it expects a non-empty list.
 */
package com.baidu.tzeditor.pay.adpater

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.databinding.ProductItemFullLayoutBinding
import com.baidu.dumate.databinding.ProductItemLayoutBinding
import com.baidu.tzeditor.base.utils.DensityUtils
import com.baidu.tzeditor.pay.bean.ScoreProductItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import viewutils.ViewVisibilityUtils

/**
 * 积分礼包适配器
 *
 * 这里面有2种处理逻辑，全屏和半屏。
 * 所以要特别注意涉及到选中、绑定数据等要根据布局来操作。
 */
class ScoreProductAdapter(
    private val context: Context,
    private val products: List<ScoreProductItem>,
    private val onItemClick: (ScoreProductItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index into products of the highlighted item, starting at the first one. It is changed only
     * through select, so the row refresh always stays in step with it.
     */
    var selectedPosition = 0
        private set

    companion object {
        /**
         * Returns true only for index 0 with layoutType 1. For example, with two items of
         * layoutType 1, index 0 is full and index 1 is compact.
         */
        fun isFullItem(position: Int, products: List<ScoreProductItem>) : Boolean {
            return position == 0 && products[position].layoutType == 1
        }
    }

    /**
     * 获取选中的商品
     */
    fun getSelectedItem(): ScoreProductItem {
        // Throws when products is empty, because selectedPosition starts at 0.
        return products[selectedPosition]
    }

    fun select(position: Int) {
        // The old row is notified before the field changes and the new row after it. On rebind,
        // each row then compares against the updated index, so the old row clears and the new one
        // highlights.
        val oldPosition = selectedPosition
        // Selecting the current row does nothing, so no needless rebinds happen.
        if (oldPosition != position) {
            notifyItemChanged(oldPosition)
            selectedPosition = position
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun getItemViewType(position: Int): Int {
        // View type 1 means the full layout and 0 means the compact one, matching the check in
        // onCreateViewHolder.
        return if (isFullItem(position, products)) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = products[position]
        // Dispatches on the holder's class, because the two holders have unrelated bind methods.
        if (holder is ViewHolder) {
            holder.bind(item, position)
        } else if (holder is FullViewHolder) {
            holder.bind(item, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (1 == viewType) {
            val binding = ProductItemFullLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            FullViewHolder(binding)
        } else {
            val binding = ProductItemLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ViewHolder(binding)
        }
    }

    /**
     * 半全屏积分礼包布局
     */
    inner class ViewHolder(private val binding: ProductItemLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(product: ScoreProductItem, position: Int) {

            // The listener captures the position at bind time. select updates the highlight before
            // the caller is told about the product.
            binding.root.setOnClickListener {
                select(position)
                onItemClick(product)
            }

            // 设置名称
            binding.tvScore.text = product.score.toString()
            // 设置价格
            binding.tvPrice.text = product.price
            // The container's selected state decides how the chosen row looks. It is set on every
            // bind, so a recycled view never keeps a stale highlight.
            binding.llContainer.isSelected = position == selectedPosition
            if (product.isRecommend) {
                ViewVisibilityUtils.visible(binding.ivRecommendLabel)
            } else {
                // Invisible rather than gone, so the label keeps its space in the layout.
                ViewVisibilityUtils.invisible(binding.ivRecommendLabel)
            }
        }
    }

    /**
     * 全屏积分礼包布局
     */
    inner class FullViewHolder(private val binding: ProductItemFullLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(product: ScoreProductItem, position: Int) {

            binding.root.setOnClickListener {
                select(position)
                onItemClick(product)
            }

            // 设置名称，实际上是积分
            binding.tvScore.text = product.score.toString()
            // 设置价格
            binding.tvPrice.text = product.price
            // 设置原价
            binding.tvScoreOriginal.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

            // An original score of zero or below hides the struck-through field entirely.
            if (product.originalScore > 0) {
                binding.tvScoreOriginal.text = product.originalScore.toString()
                ViewVisibilityUtils.visible(binding.tvScoreOriginal)
            } else {
                ViewVisibilityUtils.gone(binding.tvScoreOriginal)
            }

            binding.tvDesc.text = product.desc

            // Sets the highlight the same way as the compact holder, from the shared
            // selectedPosition.
            binding.llContainer.setSelected(position == selectedPosition)

            //处理角标
            with(binding.ivRecommendLabel) {
                // Made visible first because a recycled view may still be gone from an earlier
                // failed or empty-URL bind.
                ViewVisibilityUtils.visible(this)
                if (product.recommendLabelUrl.isNullOrEmpty()) {
                    ViewVisibilityUtils.gone(this)
                } else {
                    Glide.with(this.context).load(product.recommendLabelUrl).listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            //根据宽高比重新设置宽度
                            resource.run {
                                // Keeps the label's aspect ratio at a fixed 28dp height. For
                                // example, if 28dp is 84 px and the image is 120×40, the width
                                // becomes 84 × 120 / 40 = 252 px.
                                val height = DensityUtils.dp2px(28f)
                                val width = resource.intrinsicWidth
                                val realHeight = resource.intrinsicHeight
                                // Skips resizing when either size is not positive, such as a
                                // drawable with no intrinsic size, which also avoids dividing by
                                // zero.
                                if (realHeight > 0 && width > 0) {
                                    val newWidth = height.toFloat() * width / realHeight
                                    layoutParams = layoutParams.apply {
                                        this.width = newWidth.toInt()
                                    }
                                }
                            }
                            // Returning false lets Glide still put the drawable into the view.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Hides the label when the image cannot be loaded, so no empty space
                            // is shown.
                            ViewVisibilityUtils.gone(this@with)
                            return false
                        }
                    }).into(this)
                }
            }
        }
    }
}
