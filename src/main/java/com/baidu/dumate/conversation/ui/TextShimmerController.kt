/*
 * Draws a diagonal light-dark-light band that sweeps across a TextView's text. It sets a
 * LinearGradient as the paint shader and moves it through the shader's local matrix. start() draws
 * a first frame at the resumed offset and posts startAnimation(), which runs an endless
 * ValueAnimator whose cycle is the sweep time plus a 100 ms pause. Attach and layout listeners
 * rebuild or redraw the effect, while detach, stop() and reset() cancel the animator and clear the
 * shader.
 */
package com.baidu.dumate.conversation.ui

import android.animation.ValueAnimator
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.os.SystemClock
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView

/**
 * 文本渐变流光控制器
 *
 * 管理 TextView 文本的流光渐变效果，包括渐变创建、位移动画、可见性管理和 View 生命周期处理。
 */
class TextShimmerController(private val textView: TextView) {

    /**
     * True from start() until stop() or reset(); the listeners and posted runnables check it, so
     * nothing restarts once stopped.
     */
    var isActive: Boolean = false
        private set

    private var animator: ValueAnimator? = null
    private var shader: LinearGradient? = null
    private var gradientWidth: Int = 0
    /**
     * Length of the colour band: 40% of the width, but at least 60 px. It is added to the travel
     * distance so the band fully clears the text.
     */
    private var gradientExtent: Float = 0f
    private val matrix = Matrix()
    /**
     * Uptime clock of a cycle start to resume from; startAnimation() reads it once and then clears
     * it.
     */
    private var startTime: Long? = null

    /** 渐变浅色 (#A2ABBD) */
    private val lightColor = 0xFFA2ABBD.toInt()
    /** 渐变深色 (黑) */
    private val midColor = 0xFF000000.toInt()

    /** 动画启动时通知：入参是当前轮次起点的时钟（uptimeMillis） */
    var onProgressListener: ((animStartClock: Long) -> Unit)? = null

    /** attach 时判断是否继续动画 */
    var shouldAnimate: () -> Boolean = { true }

    /** 提供动画起始时钟，attach 时读取 */
    var startTimeProvider: () -> Long? = { null }

    init {
        textView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!isActive) return
                // shouldAnimate can end the effect on reattach; otherwise a non-null clock from
                // the provider replaces the stored one.
                if (!shouldAnimate()) { stop(); return }
                startTime = startTimeProvider() ?: startTime
                if (textView.isAttachedToWindow && textView.width > 0) {
                    updateShaderOffset(elapsedSince(startTime))
                }
                // The animator was cancelled on detach, so every reattach needs a new one.
                textView.post { if (isActive) startAnimation() }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // cancelAnimator also drops the gradient, so the next updateGradient builds and
                // installs a fresh shader.
                cancelAnimator()
                textView.paint.shader = null
            }
        })

        // While no animator is running, a size change redraws the static frame at the current
        // offset.
        textView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (isActive && animator?.isRunning != true && textView.width > 0) {
                updateShaderOffset(elapsedSince(startTime))
            }
        }
    }

    /**
     * 启动流光动画。先以 resumeElapsed 作为起始时钟初始化首帧 shader 偏移，
     * 再在 post 中启动无限循环 ValueAnimator。
     */
    fun start(resumeElapsed: Long? = null) {
        // Repeated calls are ignored while active, keeping the first resume clock.
        if (isActive) return
        isActive = true
        startTime = resumeElapsed
        if (textView.isAttachedToWindow && textView.width > 0) {
            updateShaderOffset(elapsedSince(resumeElapsed))
        }
        // Posted so the animator starts after pending layout; startAnimation rechecks attachment
        // and width.
        textView.post { if (isActive) startAnimation() }
    }

    /**
     * 停止流光动画，清除 shader 并触发重绘。
     */
    fun stop() {
        isActive = false
        cancelAnimator()
        textView.paint.shader = null
        textView.invalidate()
    }

    /**
     * 根据当前文本长度决定扫光渐变的位移时长（短字 800ms / 长字 1000ms）。
     * 外层无限循环时长 = 此值 + 100ms。
     */
    private fun getDuration(): Long =
        if ((textView.text?.length ?: 0) > 15) 1000L else 800L

    /**
     * 取消并释放动画
     */
    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
        // Clearing the shader forces updateGradient to rebuild it for the next frame.
        shader = null
        gradientWidth = 0
    }

    /** 外层无限循环时长 = 有效动画 + 100ms 休息间隙 */
    private fun getCycleDuration(): Long = getDuration() + 100L

    private fun startAnimation() {
        if (!textView.isAttachedToWindow) return
        if (textView.width <= 0) {
            // 宽度未就绪 → 布局完成后再启动
            textView.post { if (isActive) startAnimation() }
            return
        }
        // Prevents a second animator when the attach listener and start() both post.
        if (animator?.isRunning == true) return

        val cycle = getCycleDuration()
        val animDuration = cycle - 100L
        // Example: with a 1100 ms cycle, a start 2500 ms ago gives an elapsed value of 300, so the
        // listener receives now minus 300 as the cycle origin.
        val elapsed = elapsedSince(startTime)
        startTime = null

        updateGradient()
        // 通知本轮动画起点的时钟
        onProgressListener?.invoke(SystemClock.uptimeMillis() - elapsed)

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = cycle
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { animation ->
                updateGradient()
                val s = shader ?: return@addUpdateListener
                val fraction = animation.animatedFraction
                // 位移在前 animDuration 内完成，其后的休息间隙停在末端
                val animProgress = (fraction * cycle / animDuration).coerceAtMost(1f)
                // Travel is the view size projected on the 45° diagonal plus the band length. For
                // a 300×60 view with extent 120 this is about 374.6, so the final offset is about
                // 264.9 px on each axis.
                val totalWidth = (textView.width + textView.height) * 0.70710677f + gradientExtent
                val offset = animProgress * totalWidth * 0.70710677f
                matrix.setTranslate(offset, offset)
                s.setLocalMatrix(matrix)
                textView.invalidate()
            }
            start()
            // Jumps into the cycle so the sweep continues from the resumed position instead of
            // restarting at zero.
            if (elapsed > 0) setCurrentPlayTime(elapsed)
        }
    }

    /**
     * 用给定的 elapsed 初始化/更新 shader 偏移，不启动动画循环。
     */
    private fun updateShaderOffset(elapsed: Long) {
        updateGradient()
        val s = shader ?: return
        // Divides by the sweep time rather than the cycle, so an elapsed value inside the pause
        // maps to the end position.
        val fraction = (elapsed.toFloat() / getDuration()).coerceAtMost(1f)
        val totalWidth = (textView.width + textView.height) * 0.70710677f + gradientExtent
        val offset = fraction * totalWidth * 0.70710677f
        matrix.setTranslate(offset, offset)
        s.setLocalMatrix(matrix)
        textView.invalidate()
    }

    /** 重置：取消动画 + 清除画笔 shader + invalidate */
    fun reset() {
        isActive = false
        cancelAnimator()
        textView.paint.shader = null
        textView.invalidate()
    }

    private fun elapsedSince(time: Long?): Long {
        if (time == null) return 0L
        // The modulo maps any age into one cycle, and a null clock means starting from zero.
        return ((SystemClock.uptimeMillis() - time) % getCycleDuration()).coerceAtLeast(0)
    }

    private fun updateGradient() {
        val width = textView.width
        if (width <= 0) return
        // Rebuilt only when the width changes or after cancelAnimator cleared it.
        if (shader != null && gradientWidth == width) return

        gradientWidth = width
        gradientExtent = (width * 0.4f).coerceAtLeast(60f)
        // The gradient runs from (−extent·0.7071, −extent·0.7071) to the origin, so before any
        // translation the band sits above and left of the text.
        val startOffset = -gradientExtent * 0.70710677f

        shader = LinearGradient(
            startOffset, startOffset, 0f, 0f,
            intArrayOf(lightColor, midColor, lightColor),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
        textView.paint.shader = shader
    }

    /**
     * 查询当前动画剩余毫秒数。
     * 动画未运行时返回 0。
     */
    fun getRemainingTime(): Long {
        val anim = animator ?: return 0
        if (!anim.isRunning) return 0
        val elapsedFraction = anim.animatedFraction
        // Includes the 100 ms pause. For example, fraction 0.25 of a 900 ms cycle leaves 675 ms.
        return ((1f - elapsedFraction) * getCycleDuration()).toLong().coerceAtLeast(0)
    }
}
