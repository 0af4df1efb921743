/*
 * A frame layout that clips its own drawing and its children to a rounded rectangle, and that the
 * user can drag upward to dismiss. Radii are read once from XML into the radii array, and
 * onSizeChanged combines them with the current size into clipPath, which draw and dispatchDraw
 * both apply. onInterceptTouchEvent resets the drag state on down and takes the gesture from the
 * children once the finger passes touchSlop; after that, onTouchEvent moves translationY and fades
 * alpha. On release, the offset relative to height chooses animateDismiss, which slides the view
 * out, removes it and calls onDismissListener, or animateRestore, which springs it back.
 */
package com.baidu.tzeditor.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import com.baidu.dumate.R
import kotlin.math.abs

class AppPushCornerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Path 用于裁剪画布
    private val clipPath = Path()
    // RectF 用于定义圆角矩形区域
    private val clipRect = RectF()
    // 圆角半径数组：[topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY]
    // 对应 [左上X, 左上Y, 右上X, 右上Y, 右下X, 右下Y, 左下X, 左下Y]
    private val radii = FloatArray(8)

    // 统一圆角半径
    private var cornerRadius: Float = 0f

    // 单独设置四个圆角半径
    private var topLeftRadius: Float = 0f
    private var topRightRadius: Float = 0f
    private var bottomLeftRadius: Float = 0f
    private var bottomRightRadius: Float = 0f

    init {
        // 从 XML 布局属性中获取圆角半径
        val a = context.obtainStyledAttributes(attrs, R.styleable.CornerLayout, defStyleAttr, 0)
        cornerRadius = a.getDimension(R.styleable.CornerLayout_cornerRadius, 0f)
        topLeftRadius = a.getDimension(R.styleable.CornerLayout_topLeftRadius, 0f)
        topRightRadius = a.getDimension(R.styleable.CornerLayout_topRightRadius, 0f)
        bottomLeftRadius = a.getDimension(R.styleable.CornerLayout_bottomLeftRadius, 0f)
        bottomRightRadius = a.getDimension(R.styleable.CornerLayout_bottomRightRadius, 0f)

        // 如果设置了统一圆角，则覆盖单独设置
        if (cornerRadius > 0) {
            // Example: cornerRadius 8dp with topLeftRadius 16dp gives all four corners 8dp; the
            // individual values are used only when cornerRadius is 0 or unset.
            topLeftRadius = cornerRadius
            topRightRadius = cornerRadius
            bottomLeftRadius = cornerRadius
            bottomRightRadius = cornerRadius
        }

        a.recycle()
        // 初始化圆角半径数组
        updateRadii()
        // 设置为硬件加速层
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    // 更新 radii 数组
    private fun updateRadii() {
        // Each corner uses the same value for X and Y, so every corner is a circular arc. Only
        // init calls this method, so the radii are fixed once the view is created.
        radii[0] = topLeftRadius // Top-left X
        radii[1] = topLeftRadius // Top-left Y
        radii[2] = topRightRadius // Top-right X
        radii[3] = topRightRadius // Top-right Y
        radii[4] = bottomRightRadius // Bottom-right X
        radii[5] = bottomRightRadius // Bottom-right Y
        radii[6] = bottomLeftRadius // Bottom-left X
        radii[7] = bottomLeftRadius // Bottom-left Y
    }

    /**
     * onSizeChanged：当视图尺寸变化时调用 根据新的尺寸重新计算裁剪区域
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path is rebuilt from the whole new size each time, so the clipping follows layout
        // changes.
        clipRect.set(0f, 0f, w.toFloat(), h.toFloat())
        clipPath.reset()
        // 使用 addRoundRect 来添加一个带圆角的矩形到裁剪路径中
        clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
        clipPath.close()

        // 保存高度用于拖动计算
        height = h
    }

    /**
     * dispatchDraw：重写 dispatchDraw 方法，确保所有子 View 也被裁剪。
     */
    override fun dispatchDraw(canvas: Canvas) {
        // restoreToCount in finally keeps the canvas save stack balanced even if a child's drawing
        // throws. Children are clipped here as well as in draw because a layout with nothing of
        // its own to draw can have dispatchDraw called without draw.
        val save = canvas.save()
        canvas.clipPath(clipPath) // 应用裁剪路径
        try {
            super.dispatchDraw(canvas) // 绘制子 View
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * draw：重写 draw 方法，以裁剪 ViewGroup 本身的背景等
     */
    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(clipPath) // 应用裁剪路径
        try {
            super.draw(canvas) // ViewGroup 自身绘制
        } finally {
            canvas.restoreToCount(save)
        }
    }

    // --- 拖动消失功能相关变量 ---

    private var lastY = 0f
    /**
     * anchorY is the Y that the drag offset is measured from, startTranslationY is the translation
     * when the finger went down, and dragging records whether onTouchEvent has seen the slop
     * passed.
     */
    private var anchorY = 0f
    private var startTranslationY = 0f
    private var dragging = false

    /**
     * The drag code divides by this value and the dismiss animation uses it as the slide-out
     * distance, so it must hold the laid-out height before any touch arrives.
     */
    private var height = 0 // 视图高度，用于拖动计算
    private var animator: ValueAnimator? = null

    // 配置参数 (可根据实际 UI 调整)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Example: with a height of 1000 px, releasing at a translation of -600 dismisses, while -400
     * springs back.
     */
    private val dismissRatio = 0.5f // 关闭阈值：50%
    /**
     * smoothedDeltaY is an exponential average of the per-move deltas: with this factor, a
     * previous value of 4 and a new delta of 10 give 7.
     */
    private val smoothingFactor = 0.5f // 赋予新位移 50% 的权重，数值越大跟手越快；数值越小更丝滑但跟手偏慢

    // 平滑算法需要的状态变量
    private var smoothedDeltaY = 0f

    // 速度追踪器
    private var velocityTracker: VelocityTracker? = null

    // 消失动画完成后的回调监听器
    var onDismissListener: (() -> Unit)? = null

    // 当前跟随手势的指针ID
    private var activePointerId: Int = MotionEvent.INVALID_POINTER_ID

    // 是否在拦截阶段已经判定为拖动
    private var intercepting = false

    /**
     * Only the down and the first move past touchSlop are judged here. Once this returns true, the
     * children get CANCEL and the rest of the gesture goes straight to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 按下时初始化/切换手指
                animator?.cancel()
                // The state is reset here because onTouchEvent never sees the down when a child
                // takes it.
                activePointerId = ev.getPointerId(0)

                val index = ev.findPointerIndex(activePointerId)
                if (index >= 0) {
                    velocityTracker?.recycle()
                    velocityTracker = VelocityTracker.obtain()
                    velocityTracker?.addMovement(ev)

                    lastY = ev.getY(index)
                    anchorY = lastY
                    startTranslationY = translationY
                    dragging = false
                    smoothedDeltaY = 0f
                    intercepting = false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (intercepting) return true // 已经拦截，直接拦截后续事件

                val index = ev.findPointerIndex(activePointerId)
                if (index < 0) return false
                val y = ev.getY(index)

                // 首次超过 touchSlop 时才开始拦截，并立刻取消子View的点击态
                val dy = y - anchorY
                if (abs(dy) > touchSlop) {
                    intercepting = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true // 立即拦截，子View收到 CANCEL
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                return intercepting // 如果之前在拖动，让 ACTION_UP/CANCEL 传入 onTouchEvent 处理
            }
        }

        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {

            // ---- 按下：初始化（作为兜底） ----
            MotionEvent.ACTION_DOWN -> {
                // This branch is reached only when no child took the down; returning true claims
                // the gesture, so later events arrive here.
                animator?.cancel()
                activePointerId = event.getPointerId(0)
                val index = event.findPointerIndex(activePointerId)
                if (index < 0) return false

                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(event)

                lastY = event.getY(index)
                anchorY = lastY
                startTranslationY = translationY
                dragging = false
                smoothedDeltaY = 0f
                return true
            }

            // ---- 滑动 ----
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(activePointerId)
                if (index < 0) return false
                velocityTracker?.addMovement(event)

                val y = event.getY(index)

                // 1. 计算原始差值 (当前手指位置 - 上一时刻位置)
                val rawDeltaY = y - lastY

                // 2. 计算位移 (当前位置 - 按下瞬间的锚点位置)
                val dy = y - anchorY

                // 3. 平滑算法
                smoothedDeltaY = (smoothedDeltaY * (1 - smoothingFactor)) + (rawDeltaY * smoothingFactor)

                // --- 下面使用 dy 做拖动判定与位移计算 ---
                if (!dragging) {
                    // Example: touchSlop 8, anchor 100 and the finger at 90 give dy -10; anchorY
                    // becomes 98, so the first dragged offset is -8, exactly one slop, rather than
                    // -10.
                    if (abs(dy) > touchSlop) {
                        dragging = true
                        // 修正锚点
                        anchorY = y - touchSlop * (if (dy > 0) 1 else -1)
                    } else {
                        // 还没到 slop，不更新 lastY，避免漂移
                        return true
                    }
                }

                if (dragging) {
                    val newTransY = startTranslationY + (y - anchorY)
                    // The translation is never positive, so the view can only move up from its
                    // resting place.
                    val finalTransY = newTransY.coerceAtMost(0f)

                    setTranslationY(finalTransY)
                    // Alpha falls linearly with the offset and reaches its floor of 0.2 at one
                    // full height: a height of 1000 px and a translation of -250 give 1 - 0.2 =
                    // 0.8.
                    alpha = 1f - ((abs(finalTransY) / height) * 0.8f).coerceAtMost(0.8f)
                }

                lastY = y
                return true
            }

            // ---- 多指切换 ----
            MotionEvent.ACTION_POINTER_UP -> {
                val pointer = event.actionIndex
                val pid = event.getPointerId(pointer)
                if (pid == activePointerId) {
                    // 切换到另一根仍然按下的手指
                    val newIndex = if (pointer == 0) 1 else 0
                    // Only indices 0 and 1 are considered: the replacement is index 1 when the
                    // lifted finger was index 0, and index 0 otherwise.
                    activePointerId = event.getPointerId(newIndex)
                    // The anchor is shifted so the offset y - anchorY stays the same for the new
                    // finger: an old finger at 300 with anchor 400 gives -100, and a new finger at
                    // 500 gets anchor 600, which is still -100.
                    val yNow = event.getY(newIndex)
                    // 重设锚点，避免跳动
                    anchorY = yNow - (event.getY(pointer) - anchorY)
                    lastY = yNow
                }
                // 不 return true，让默认处理
            }

            // ---- 手指抬起 ----
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A gesture that never passed the slop ends here without any animation.
                if (!dragging) {
                    // 未进入拖动：结束本次手势
                    velocityTracker?.recycle()
                    velocityTracker = null
                    activePointerId = MotionEvent.INVALID_POINTER_ID
                    return false
                }

                // 计算垂直速度 (像素/秒)
                velocityTracker?.computeCurrentVelocity(1000)
                // Velocity only shortens the dismiss animation; the choice to dismiss depends on
                // the offset alone, so a fast but short flick still springs back.
                val yVelocity = velocityTracker?.yVelocity ?: 0f
                val currentTransY = translationY

                // 位移超过高度的一定比例则关闭，否则回弹
                if (abs(currentTransY) / height > dismissRatio) {
                    animateDismiss(currentTransY, yVelocity)
                } else {
                    animateRestore(currentTransY)
                }

                velocityTracker?.recycle()
                velocityTracker = null
                activePointerId = MotionEvent.INVALID_POINTER_ID
                dragging = false
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    // velocity 表示松手时的垂直速度
    private fun animateDismiss(startTransY: Float, velocity: Float) {
        // The end point is one full height above the resting place, where the alpha formula has
        // reached its 0.2 floor.
        animator?.cancel()
        // velocity 是负数时表示向上，正数表示向下。我们取绝对值判断速度快慢。
        val endTransY = -height.toFloat() // 向上飞出屏幕

        // 使用 PathInterpolator 来实现贝塞尔曲线
        val a = 0.25f; val b = 0.1f; val c = 0.25f; val d = 1f
        val interpolator = PathInterpolator(a, b, c, d)

        // 1. 动态调整时长：松手速度越快，动画越短。
        val speedFactor = (Math.abs(velocity) / 2000f).coerceIn(0f, 0.7f)
        // Example: a release at 1000 px/s gives a speedFactor of 0.5 and 150 ms, and a release at
        // rest gives 300 ms; 1400 px/s or more caps the factor at 0.7, which gives 90 ms, raised
        // to the 150 ms minimum.
        var duration = (300L * (1 - speedFactor)).toLong()
        duration = duration.coerceIn(150L, 500L)

        // 动画值从当前 Y 到目标位置。
        animator = ValueAnimator.ofFloat(startTransY, endTransY).apply {
            this.duration = duration // 使用动态时长
            this.interpolator = interpolator

            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                setTranslationY(animatedValue)

                // 透明度随位移降低，最低为 0.2
                val alpha = 1f - ((abs(animatedValue) / height) * 0.8f).coerceAtMost(0.8f)
                setAlpha(alpha)
            }

            // 动画结束后执行清理
            addListener(object : AnimatorListenerAdapter() {
                // Cancelling a ValueAnimator calls onAnimationCancel and then onAnimationEnd, so
                // this flag makes the removal and the listener call run only once.
                private var finished = false

                override fun onAnimationEnd(animation: Animator) {
                    // 清理逻辑，onAnimationCancel 也调用
                    if (finished) return
                    finished = true
                    val parent = parent as? ViewGroup
                    parent?.removeView(this@AppPushCornerFrameLayout)
                    // 通知监听器
                    onDismissListener?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    onAnimationEnd(animation) // 取消时也执行移除和回调
                }
            })
        }
        animator?.start()
    }

    /** 回弹动画，带轻微过冲 */
    private fun animateRestore(startTransY: Float) {
        animator?.cancel()

        animator = ValueAnimator.ofFloat(startTransY, 0f).apply {
            // The overshoot carries the translation briefly past 0 to a small positive value
            // before it settles, and alpha uses the absolute value, so it dips slightly during the
            // bounce.
            this.duration = 450

            // OvershootInterpolator(张力系数): 这个参数控制回弹的幅度。
            // 较小的值导致轻微回弹，较大的值导致更明显的来回晃动。
            val tension = 0.7f
            this.interpolator = OvershootInterpolator(tension)

            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                setTranslationY(animatedValue)
                // 透明度随位移变化，回到原位时为 1.0f (不透明)
                val alpha = 1f - ((Math.abs(animatedValue) / height) * 0.8f).coerceAtMost(0.8f)
                setAlpha(alpha)
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // 显式地设置最终状态为 0 和 1，确保回到初始位置。
                    setTranslationY(0f)
                    setAlpha(1f)
                }
            })
        }
        animator?.start()
    }
}
