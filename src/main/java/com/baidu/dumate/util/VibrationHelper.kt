/*
 * Obtains the system Vibrator for the running API level and plays either one pulse or a train of
 * 18 ms pulses that weakens with each pulse. Both play methods call getVibrator each time.
 */
package com.baidu.dumate.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import kotlin.math.roundToInt

/**
 * 项目级的震动工具类。
 * 统一管理不同 Android 版本下的 Vibrator service 获取，以及震动效果的计算逻辑。
 */
object VibrationHelper {

    /**
     * 获取系统的 Vibrator 服务实例。兼容 Android 12 (API 31) 引入的 VibratorManager。
     */
    fun getVibrator(context: Context): Vibrator {
        // From Android 12 the default vibrator comes from VibratorManager. Older versions read
        // VIBRATOR_SERVICE directly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            manager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    /**
     * 触发单次震动。
     */
    fun vibrateOneShot(context: Context, durationMs: Long = 50) {
        val vibrator = getVibrator(context)
        vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * 按次数触发波形震动：每次震动 18ms，间隔均分总时长，强度逐次递减。
     *
     * @param context 应用上下文。
     * @param durationMs 波形总时长。
     * @param count 要触发的振动次数。
     */
    fun vibrateWaveform(context: Context, durationMs: Long, count: Int) {
        if (durationMs <= 0 || count <= 0) return
        val vibrator = getVibrator(context)
        if (!vibrator.hasVibrator()) return

        // Example: 300 ms and 3 pulses give a 100 ms segment, timings 18, 82, 18, 82, 18, and
        // amplitudes at full, 0, 65%, 0 and 30% of MAX_AMPLITUDE. Segments under 18 ms leave zero
        // gaps, so the pulses run back to back and exceed durationMs.
        val segmentDuration = durationMs / count
        val timings = mutableListOf<Long>()
        val amplitudes = mutableListOf<Int>()
        for (i in 0 until count) {
            if (i > 0) {
                timings.add((segmentDuration - 18L).coerceAtLeast(0L))
                amplitudes.add(0)
            }
            // A single pulse uses ratio 0, which gives full strength and avoids dividing by zero.
            val ratio = if (count == 1) 0f else i.toFloat() / (count - 1).toFloat()
            val intensity = 1f - ratio * 0.7f
            timings.add(18L)
            // The lower bound keeps every pulse above 0, the value that marks silence in the
            // amplitude array.
            val amplitude = (VibrationEffect.MAX_AMPLITUDE * intensity).roundToInt().coerceIn(1, VibrationEffect.MAX_AMPLITUDE)
            amplitudes.add(amplitude)
        }
        vibrator.vibrate(
            VibrationEffect.createWaveform(
                timings.toLongArray(),
                amplitudes.toIntArray(),
                -1
            )
        )
    }
}
