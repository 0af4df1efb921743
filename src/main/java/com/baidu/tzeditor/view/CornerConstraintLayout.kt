/*
 * A ConstraintLayout that clips itself and its children to a rounded rectangle whose four corner
 * radii can be changed at run time. Each radius setter, and setCornerRadius, refreshes the radii
 * array and rebuilds clipPath from the current clipRect. onSizeChanged resizes clipRect and
 * rebuilds clipPath from the same array. draw and dispatchDraw both apply clipPath inside a save
 * and restore.
 */
package com.baidu.tzeditor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.dumate.R

/**
 * 自定义圆角 ConstraintLayout 支持分别设置四个圆角的半径
 */
class CornerConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Path 用于裁剪画布
    private val clipPath = Path()

    // RectF 用于定义圆角矩形区域
    private val clipRect = RectF()

    // 圆角半径数组：[topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY]
    // 对应 [左上X, 左上Y, 右上X, 右上Y, 右下X, 右下Y, 左下X, 左下Y]
    private val radii = FloatArray(8)

    // XML 中设置的统一圆角半径
    private var cornerRadius: Float = 0f

    // 单独设置四个圆角半径 (使用 field 修饰符)
    var topLeftRadius: Float = 0f
        set(value) {
            // The setters run during init, so clipPath, clipRect and radii must stay declared
            // above them, because Kotlin runs property initializers in order.
            field = value
            updateRadii()
            invalidate() // 重新绘制视图
        }
    var topRightRadius: Float = 0f
        set(value) {
            field = value
            updateRadii()
            invalidate() // 重新绘制视图
        }
    var bottomLeftRadius: Float = 0f
        set(value) {
            field = value
            updateRadii()
            invalidate() // 重新绘制视图
        }
    var bottomRightRadius: Float = 0f
        set(value) {
            field = value
            updateRadii()
            invalidate() // 重新绘制视图
        }

    init {
        // 从 XML 布局属性中获取圆角半径
        val a = context.obtainStyledAttributes(attrs, R.styleable.CornerLayout, defStyleAttr, 0)
        // 读取统一圆角和四个单独圆角
        cornerRadius = a.getDimension(R.styleable.CornerLayout_cornerRadius, 0f)
        topLeftRadius = a.getDimension(R.styleable.CornerLayout_topLeftRadius, 0f)
        topRightRadius = a.getDimension(R.styleable.CornerLayout_topRightRadius, 0f)
        bottomLeftRadius = a.getDimension(R.styleable.CornerLayout_bottomLeftRadius, 0f)
        bottomRightRadius = a.getDimension(R.styleable.CornerLayout_bottomRightRadius, 0f)

        // 如果设置了统一圆角，则覆盖单独设置
        if (cornerRadius > 0) {
            // A positive cornerRadius replaces all four values, and each assignment goes through
            // its setter, which rebuilds radii and clipPath.
            topLeftRadius = cornerRadius
            topRightRadius = cornerRadius
            bottomLeftRadius = cornerRadius
            bottomRightRadius = cornerRadius
        }

        a.recycle()
        // 初始化圆角半径数组
        updateRadii()
        // 设置为硬件加速层
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    // 更新 radii 数组
    private fun updateRadii() {
        // [左上X, 左上Y, 右上X, 右上Y, 右下X, 右下Y, 左下X, 左下Y]
        radii[0] = topLeftRadius
        radii[1] = topLeftRadius
        radii[2] = topRightRadius
        radii[3] = topRightRadius
        radii[4] = bottomRightRadius
        radii[5] = bottomRightRadius
        radii[6] = bottomLeftRadius
        radii[7] = bottomLeftRadius
        // Rebuilding with the current clipRect lets a radius change show without a size change.
        // Before the first layout clipRect is empty, and onSizeChanged rebuilds the path with the
        // real size.
        clipPath.reset()
        clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
        clipPath.close()
    }

    /**
     * Children are clipped here as well as in draw because a layout with nothing of its own to
     * draw can have dispatchDraw called without draw.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(clipPath)
        try {
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(clipPath)
        try {
            super.draw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * The clip path copies radii here when the size changes, and in updateRadii when radii change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // clipRect always spans the whole view from its own origin, so padding does not shrink the
        // clipped area.
        super.onSizeChanged(w, h, oldw, oldh)
        // 使用 addRoundRect 来实现带圆角的裁剪
        clipRect.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()

        // 使用完整的 radii 数组进行配置
        clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
        clipPath.close()
    }

    /**
     * 通过代码统一设置圆角半径
     */
    fun setCornerRadius(radius: Float) {
        // Only the four corners are set here; the cornerRadius field read from XML keeps its old
        // value and is not read again after init.
        topLeftRadius = radius
        topRightRadius = radius
        bottomLeftRadius = radius
        bottomRightRadius = radius
        updateRadii()
        invalidate()
    }
}
