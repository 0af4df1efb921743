/*
 * Scrolls a RecyclerView toward its bottom once per Choreographer frame, moving a speed in px per
 * ms toward a target set by the remaining gap. setMode picks one of two FollowProfile tunings and
 * posts the single frameCallback if the loop is idle. doFrame then reads canFollow and computeDy,
 * scrolls whole pixels and reposts itself until stop runs. active, speed, scrollRemainder and both
 * timestamps are shared by these methods and reset by stop.
 */
package com.baidu.dumate.conversation.ui.view

import android.view.Choreographer
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * RecyclerView 跟底引擎：逐帧驱动 RecyclerView 追赶最后一条消息的真实底部。
 *
 * 每帧目标速度 = 真实落差(px) ÷ catchUpMs，并限制在最低速度与最高速度之间；速度变化受加速度限制。
 * [canFollow] 每帧取当前"跟不跟"，不允许跟随时立即停止。
 */
class AutoFollowScroller(
    private val recyclerView: RecyclerView,
    /** RecyclerView 真实距底偏移(px)；null 表示算不出（此时停止驱动） */
    private val computeDy: () -> Int?,
    private val canFollow: () -> Boolean,
    private val catchUpMs: Float = 100f,
    private val minSpeedDp: Float = 14f,
    private val maxSpeedDp: Float = 900f,
    private val accelDp: Float = 1200f,
    /** 空闲保活时长(ms)：持续空闲超过这么久才真正停止、移除帧回调。 */
    private val keepAliveMs: Long = 350L,
    /** 与底距离 ≤ 此值(px)只算微抖不追 */
    private val epsilonPx: Int = 1,
) {
    private val streamingProfile = FollowProfile(
        catchUpMs = catchUpMs,
        minSpeedDp = minSpeedDp,
        maxSpeedDp = maxSpeedDp,
        accelDp = accelDp,
    )
    /**
     * Used for VIEWPORT_RESIZE: a shorter catch-up time and higher speed and acceleration limits
     * than the constructor defaults, so a size change is followed faster.
     */
    private val viewportResizeProfile = FollowProfile(
        catchUpMs = VIEWPORT_RESIZE_CATCH_UP_MS,
        minSpeedDp = VIEWPORT_RESIZE_MIN_SPEED_DP_PER_SECOND,
        maxSpeedDp = VIEWPORT_RESIZE_MAX_SPEED_DP_PER_SECOND,
        accelDp = VIEWPORT_RESIZE_ACCEL_DP_PER_SECOND2,
    )
    private var currentProfile = streamingProfile

    private var active = false
    private var speed = 0f
    private var scrollRemainder = 0f
    private var lastFrameTimeNs = 0L
    private var idleSinceNs = 0L

    /**
     * Kept as one instance so that removeFrameCallback in stop removes the same callback that was
     * posted.
     */
    private val frameCallback = Choreographer.FrameCallback { frameTimeNanos ->
        doFrame(frameTimeNanos)
    }

    /** 停掉追赶并清零速度、余量与计时状态。 */
    fun stop() {
        speed = 0f
        scrollRemainder = 0f
        idleSinceNs = 0L
        lastFrameTimeNs = 0L
        // The counters are cleared even when inactive; only an active loop has a pending callback
        // to remove.
        if (!active) return
        active = false
        Choreographer.getInstance().removeFrameCallback(frameCallback)
    }

    private fun doFrame(frameTimeNanos: Long) {
        if (!active) return
        if (!canFollow()) {
            stop()
            return
        }

        // 用真实帧间隔算速度/步长：Choreographer 帧率抖动（掉帧/120Hz）不能让追赶变快变慢
        val dtMs = if (lastFrameTimeNs == 0L) 16f
        else ((frameTimeNanos - lastFrameTimeNs) / 1_000_000f).coerceIn(1f, 50f)
        lastFrameTimeNs = frameTimeNanos
        val rawDy = computeDy()
        if (rawDy == null) {
            stop()
            return
        }
        val dy = max(0, rawDy)

        val density = recyclerView.resources.displayMetrics.density
        // Speeds are px per ms, which is dp per second times density divided by 1000: at density
        // 2, the 14 dp/s floor is 0.028 px/ms.
        val minSpeedPx = currentProfile.minSpeedDp * density / 1000f
        // 限速分两档：差距超过一屏用全速上限，否则用上限的 1/3
        val speedCapDp = if (recyclerView.height > 0 && dy > recyclerView.height) {
            currentProfile.maxSpeedDp
        } else {
            currentProfile.maxSpeedDp / NEAR_MAX_SPEED_DIVISOR
        }
        // At density 2, with dy not above the view height, the cap is 900/3 = 300 dp/s, or 0.6
        // px/ms, so a 300 px gap (raw target 300/100 = 3 px/ms) is clamped to 0.6.
        val maxSpeedPx = speedCapDp * density / 1000f
        // 差距不超过 epsilonPx 时不追：防追赶永不收敛、持续轻抖
        val targetSpeed = if (dy > epsilonPx) {
            (dy / currentProfile.catchUpMs).coerceIn(minSpeedPx, maxSpeedPx)
        } else 0f
        // Acceleration converts dp/s² to px/ms² and scales by frame time: at density 2 and 16 ms,
        // speed moves at most about 0.038 px/ms per frame, in either direction.
        val maxDelta = currentProfile.accelDp * density / 1000_000f * dtMs
        speed += (targetSpeed - speed).coerceIn(-maxDelta, maxDelta)

        // Fractional pixels carry over between frames, because scrollBy takes whole pixels and
        // slow speeds give under one pixel per frame.
        scrollRemainder += speed * dtMs
        // 步长封顶 dy（防顶过头颤抖）
        val step = min(scrollRemainder.toInt(), dy)
        if (step > 0) {
            scrollRemainder -= step
            recyclerView.scrollBy(0, step)
        }

        // 差距在 epsilonPx 以内且速度低于最低速的 20% 视为空闲；持续空闲超过 keepAliveMs 才停止
        if (dy <= epsilonPx && speed <= minSpeedPx * LANDED_SPEED_FACTOR) {
            // The first idle frame records the start time; later idle frames compare the elapsed
            // whole milliseconds with keepAliveMs.
            if (idleSinceNs == 0L) {
                idleSinceNs = frameTimeNanos
            } else if ((frameTimeNanos - idleSinceNs) / 1_000_000 > keepAliveMs) {
                stop()
                return
            }
        } else {
            idleSinceNs = 0L
        }
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    /** 切换跟底档位并清零空闲计时；未在运行且允许跟随时安装帧回调。 */
    internal fun setMode(mode: BottomFollowMode) {
        currentProfile = when (mode) {
            BottomFollowMode.STREAMING -> streamingProfile
            BottomFollowMode.VIEWPORT_RESIZE -> viewportResizeProfile
        }
        idleSinceNs = 0L
        // When already active, only the profile changes and the running loop uses it on the next
        // frame.
        if (active || !canFollow()) return
        active = true
        // Cleared so that the first frame uses the 16 ms default rather than an interval left over
        // from an earlier run.
        lastFrameTimeNs = 0L
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    private data class FollowProfile(
        val catchUpMs: Float,
        val minSpeedDp: Float,
        val maxSpeedDp: Float,
        val accelDp: Float,
    )

    companion object {
        /** 差距不超过一屏时的限速 = maxSpeedDp / 3 */
        private const val NEAR_MAX_SPEED_DIVISOR = 3f
        /** 判空闲：速度低于最低速的 20% 才算静止 */
        private const val LANDED_SPEED_FACTOR = 0.2f
        private const val VIEWPORT_RESIZE_CATCH_UP_MS = 30f
        private const val VIEWPORT_RESIZE_MIN_SPEED_DP_PER_SECOND = 160f
        private const val VIEWPORT_RESIZE_MAX_SPEED_DP_PER_SECOND = 3600f
        private const val VIEWPORT_RESIZE_ACCEL_DP_PER_SECOND2 = 40_000f
    }
}
