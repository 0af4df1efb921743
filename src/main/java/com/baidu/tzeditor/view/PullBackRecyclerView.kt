/*
 * A horizontal RecyclerView that, once its last item is fully in view, lets a leftward drag slide
 * the whole list left by a damped amount, then animates it back to zero translation when the
 * finger lifts. onInterceptTouchEvent takes mainly horizontal moves away from the children.
 * onTouchEvent turns each move into a translationX offset while isLastItemVisible holds, and
 * starts the rebound on up or cancel. Damping, duration and the overscroll cap are read from XML
 * in init. Each new down cancels a running rebound, so a fresh drag starts from wherever the list
 * currently sits.
 */
package com.baidu.tzeditor.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.tzeditor.base.utils.DensityUtils
import kotlin.math.abs
import com.baidu.dumate.R.styleable as StyleableAttrs

/**
 * 默认为缩回操作
 */
class PullBackRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle) {

    fun setOnPullBackListener(listener: PullBackListener) {
    }

    var dampingFactor: Float = 0.7f              // 阻尼系数，默认为0.7
    var reboundDuration: Long = 300        // 回弹动画时长，默认为300ms
    var maxOverscrollDistance: Float = 180.0f    // 最大阔统距离，默认为180dp
    /**
     * Kept in pixels, unlike maxOverscrollDistance, and compared in ReboundListener with the
     * absolute translation at the start of the rebound.
     */
    var ignoreDistance: Int = DensityUtils.dp2px(40.0f)
    private val pullBackListener: PullBackListener? = null
    /**
     * Only the interception logic reads downX and downY; lastX and lastY are the drag anchor used
     * by onTouchEvent.
     */
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Translation captured at the down event; every pull offset is subtracted from this base.
     */
    private var startTranslationX = 0f
    private var dragging = false
    private var reboundAnimator: ValueAnimator? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    init {
        initAttributes(attrs)
    }

    /**
     * The horizontal LinearLayoutManager is installed whether or not attrs exist, because
     * isLastItemVisible only works with a LinearLayoutManager.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        attrs?.let { thisAttrs ->
            val typedArray = context.obtainStyledAttributes(thisAttrs, StyleableAttrs.PullBackRecyclerView, 0, 0)
            dampingFactor = typedArray.getFloat(StyleableAttrs.PullBackRecyclerView_pullBackDamping, 0.7f).coerceIn(0.1f, 1.0f)     // 取值范围[0.1,1.0]
            reboundDuration = typedArray.getInteger(StyleableAttrs.PullBackRecyclerView_pullBackReboundDuration, 300).toLong()
            // getDimension returns pixels, so the value is divided back to dp for later dp2px; at
            // density 3 an attribute of 60dp gives 180px, stored as 60.
            maxOverscrollDistance = typedArray.getDimension(StyleableAttrs.PullBackRecyclerView_pullBackMaxOverscroll, 180.0f * resources.displayMetrics.density) / resources.displayMetrics.density
            typedArray.recycle()
        }
    }

    /**
     * Returns true only when the adapter's last item is laid out and its decorated right edge lies
     * within 2px of the padded right border; with width 1080, no padding and a right edge of 1081
     * it is true, at 1083 false. With an empty adapter both positions are -1, but
     * findViewByPosition yields null, so the result is false.
     */
    private fun isLastItemVisible(): Boolean {
        // 如果横向RecycerView列表初始化数据不足第屏(方向为fromRight)老会观测到它就是阔统，添加判断是否真阔统防莚
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return false
        val lastItemPosition = linearLayoutManager.findLastVisibleItemPosition()

        if (lastItemPosition == linearLayoutManager.itemCount - 1) {
            val lastView = linearLayoutManager.findViewByPosition(lastItemPosition)
            return lastView != null &&
                    linearLayoutManager.getDecoratedRight(lastView) <= width - paddingRight + 2
        }
        return false
    }

    /**
     * Sets an absolute translation rather than adding to the current one, so repeated moves must
     * pass the full offset from the anchor.
     */
    private fun applyPullOffset(offset: Float) {
        setTranslationX(startTranslationX - offset)
    }

    /**
     * Animates from the current translation to 0, and the overshoot interpolator carries it
     * slightly past 0 before settling.
     */
    private fun startRebound() {
        reboundAnimator?.takeIf { it.isRunning }?.cancel()

        val startTranslationX = this.getTranslationX()
        reboundAnimator = ValueAnimator.ofFloat(startTranslationX, 0f).apply {
            duration = reboundDuration
            interpolator = OvershootInterpolator(0.5f)   // 自定义参数值
            addUpdateListener {
                this@PullBackRecyclerView.setTranslationX(it.animatedValue as Float)  // 根据时间计算应该平移的distance
            }
            addListener(ReboundListener(startTranslationX, this@PullBackRecyclerView))
            start()
        }

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val x = event.x; val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only the down coordinates are stored; a later move compares against them to
                // decide interception.
                downX = x; downY = y
            }

            MotionEvent.ACTION_MOVE -> {
                // Take over the gesture once horizontal travel exceeds the touch slop and vertical
                // travel, so children do not consume horizontal pulls.
                return Math.abs(x - downX) > touchSlop && Math.abs(x - downX) - Math.abs(y - downY) > 0
            }

            MotionEvent.ACTION_CANCEL -> {
                downX = 0.0f; downY = 0.0f
            }

            MotionEvent.ACTION_UP -> {
                downX = 0.0f; downY = 0.0f
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                dragging = false
                // Using the current translation as the base lets a drag that interrupts a rebound
                // continue from the list's current position instead of jumping.
                startTranslationX = translationX
                reboundAnimator?.takeIf { it.isRunning }?.cancel()
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = x - lastX
                val dy = y - lastY

                // A pull needs leftward, mostly horizontal motion while the list end is visible;
                // any other move hands control back to the parent.
                if (dx < 0 && isLastItemVisible() && Math.abs(dx) > Math.abs(dy)) {
                    parent.requestDisallowInterceptTouchEvent(true)  // 阻止父布局拦截
                    dragging = true

                    // Offset measures travel from the anchor: with damping 0.7, a 100px leftward
                    // drag gives 70px; the cap is maxOverscrollDistance in pixels, e.g. 540px at
                    // density 3.
                    val offset = (-dx * dampingFactor).coerceAtMost(DensityUtils.dp2px(maxOverscrollDistance).toFloat())
                    applyPullOffset(offset)

                    // Returning here skips super.onTouchEvent, so the list does not also scroll,
                    // and also skips updating lastX, keeping the anchor fixed for the whole pull.
                    return true
                } else {
                    parent.requestDisallowInterceptTouchEvent(false) // 允许父布局拦截
                }

                lastX = x
                lastY = y
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)

                // Only a gesture that actually pulled starts a rebound; plain taps and scrolls
                // leave the translation untouched.
                if (dragging) {
                    startRebound()
                    dragging = false
                }

                lastX = 0f
                lastY = 0f
            }
        }

        return super.onTouchEvent(event)
    }

    interface PullBackListener {
    }

    /**
     * Holds the translation the rebound started from, so onAnimationStart can tell whether the
     * pull exceeded ignoreDistance.
     */
    class ReboundListener(
        private val startX: Float,
        private val view: PullBackRecyclerView,
    ) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            if (abs(startX) > view.ignoreDistance) {
                // PullBackListener declares no callbacks, so the listener is only read
                view.pullBackListener
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            // Forces an exact 0 after the overshoot and clears the stored base so no leftover
            // offset carries into the next gesture.
            view.translationX = 0f
            view.startTranslationX = 0f
            view.pullBackListener
        }
    }
}
