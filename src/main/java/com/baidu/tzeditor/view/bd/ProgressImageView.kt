/*
 * Wraps an image with a square progress indicator, a tips view and a cover view, and exposes these
 * children through read-only properties. setProgress converts raw progress into a percentage and
 * pushes it to the indicator.
 */
package com.baidu.tzeditor.view.bd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.baidu.dumate.databinding.ViewProgressImageviewBinding
import com.baidu.tzeditor.base.utils.DensityUtils
import inflater.LayoutInflaterUtils

class ProgressImageView : RelativeLayout {
    private val binding = ViewProgressImageviewBinding.inflate(LayoutInflaterUtils.from(context), this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var maxProgress: Float = 100f//传入进度的最大值 最终页面显示0~100
    private var progress: Int = 0//当前的进度
    private var percentProgress: Float = 0f//转换后的进度

    /**
     * Example with maxProgress 200: progress 50 gives 25 and updates the indicator; a later 40
     * gives 20 and is dropped; 200 gives 100 and is also dropped. The shown value therefore only
     * rises and stays under 100.
     */
    fun setProgress(progress: Int) {
        if (maxProgress <= 0) return
        val per = progress * 100f / maxProgress
        if (per < percentProgress) return//爬坡进度小于真实进度不处理
        if (per >= 100f.toFloat()) return
        percentProgress = per//当前进度

        binding.squareIndicator.progress = percentProgress
        binding.squareIndicator.refresh()
        this.progress = progress
    }

    val currentProgress: Int
        get() = percentProgress.toInt()
    val imageView: ImageView
        get() = binding.imageView
    val tipsView: View
        get() = binding.rlTips
    val modifyCoverView: View
        get() = binding.modifyCover

    fun getTipsMargin(): Int {
        return DensityUtils.dp2px(44f)
    }
}
