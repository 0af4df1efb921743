/*
 * Records mono AAC audio from the microphone into a uniquely named .m4a file under the external
 * cache's VoiceRecord folder. While recording, it polls the recorder's peak amplitude every 100 ms
 * on the main dispatcher and reports it to onLevelChanged as a 0–100 level. recorder, outputFile
 * and loopJob hold at most one session, since startRecording first tears down any previous one.
 * stopRecording hands the finished file to the caller, who can later pass it to deleteFile, while
 * stopAndDelete discards it.
 */
package com.baidu.dumate.voiceinput

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import java.io.File
import java.util.UUID
import kotlin.math.log10
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 录音容器 —— 封装 [MediaRecorder]。
 *
 * 录音期间每 100ms 读取一次 `MediaRecorder.getMaxAmplitude()`，
 * 转成 0~100 的音量电平并通过 [onLevelChanged] 回调。
 */
internal class VoiceRecorder(private val context: Context) {

    companion object {
        private const val logTag = "VoiceRecorder"
    }

    /** 音量电平回调（0~100）。 */
    var onLevelChanged: ((Int) -> Unit)? = null

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null

    private var loopJob: Job? = null
    /**
     * SupervisorJob keeps one failed loop from cancelling the scope, and Dispatchers.Main delivers
     * level callbacks on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ==================== 录音控制 ====================

    /**
     * 停止录音并删除当前录音文件（如取消录音时调用）。
     */
    fun stopAndDelete() {
        stopLoop()
        val r = recorder
        val f = outputFile
        // The fields are cleared before stopping, so a repeated call finds nothing and does
        // nothing.
        recorder = null
        outputFile = null
        if (r != null) {
            // Stop and release are wrapped separately so release still runs when stop throws, for
            // example when too little audio was captured.
            runCatching { r.stop() }
            runCatching { r.release() }
        }
        runCatching { f?.delete() }
    }

    private fun createRecorder(): MediaRecorder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context)
        else @Suppress("DEPRECATION") MediaRecorder()

    /**
     * 删除指定路径的录音文件（在 IO 线程执行）。
     * 同时清理过期的录音缓存文件（超过 10 分钟的文件）。
     */
    suspend fun deleteFile(file: File?) {
        withContext(Dispatchers.IO) {
            runCatching { file?.delete() }
            runCatching {
                val audioDir = File(context.externalCacheDir, "VoiceRecord")
                val now = System.currentTimeMillis()
                audioDir.listFiles()?.forEach { child ->
                    if (child.isFile && now - child.lastModified() > 10 * 60 * 1000L) {
                        runCatching { child.delete() }
                    }
                }
            }
        }
    }

    /** 把最大振幅换算成 0~100 的音量电平（以分贝为刻度）。 */
    private fun amplitudeToLevel(amplitude: Int): Int {
        if (amplitude <= 0) return 0
        // Maps -45 dBFS..0 dBFS onto 0..100. For amplitude 32767, log10(1) is 0, giving 45/45*100
        // = 100. For amplitude 1036, about -30 dB, it gives 15/45*100 = 33. Amplitudes below about
        // 184 clamp to 0.
        return ((log10(amplitude / 32767.0) * 20.0 + 45.0) / 45.0 * 100.0)
            .coerceIn(0.0, 100.0)
            .toInt()
    }

    /** 释放录音资源（取消录音时调用）。 */
    fun release() {
        stopAndDelete()
        scope.cancel()
    }

    /**
     * 开始录音。成功返回 true，失败返回 false（并清理已创建的资源）。
     */
    fun startRecording(): Boolean {
        // Discards any earlier session and its file, so no recorder is leaked.
        stopAndDelete()
        val dir = File(context.externalCacheDir, "VoiceRecord")
            .apply { if (!exists()) mkdirs() }
        // The timestamp plus a random UUID keeps file names from colliding.
        val file = File(dir, "voice_${System.currentTimeMillis()}_${UUID.randomUUID()}.m4a")

        val r = createRecorder()
        return try {
            // MediaRecorder requires this order: source, then format, encoder and parameters, then
            // output file, prepare and start.
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioSamplingRate(16_000)
            r.setAudioChannels(1)
            r.setAudioEncodingBitRate(64_000)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
            // State is published only after start succeeds, so the failure path has no fields to
            // undo.
            recorder = r
            outputFile = file
            startLoop()
            true
        } catch (t: Throwable) {
            Log.e(logTag, "start recording failed: ${t.message}", t)
            runCatching { r.release() }
            runCatching { file.delete() }
            recorder = null
            outputFile = null
            false
        }
    }

    /** 启动 100ms 采样循环，将音量电平回调给 [onLevelChanged]。 */
    private fun startLoop() {
        loopJob?.cancel()
        loopJob = scope.launch {
            while (isActive) {
                // maxAmplitude reports the peak since its previous call, so each reading covers
                // the last 100 ms interval.
                val amp = runCatching { recorder?.maxAmplitude ?: 0 }
                    .getOrDefault(0)
                onLevelChanged?.invoke(amplitudeToLevel(amp))
                delay(100L)
            }
        }
    }

    /**
     * 停止录音并返回输出音频文件，无效时返回 null。
     */
    fun stopRecording(): File? {
        stopLoop()
        val r = recorder ?: return null
        val file = outputFile
        recorder = null
        outputFile = null
        return runCatching {
            r.stop()
            r.release()
            // A missing or zero-length file counts as no recording and is removed.
            if (file != null && file.exists() && file.length() > 0) file else {
                runCatching { file?.delete() }
                null
            }
        }.getOrElse { t ->
            Log.e(logTag, "stop recording failed: ${t.message}", t)
            // Release is repeated because stop may have thrown before release ran.
            runCatching { r.release() }
            runCatching { file?.delete() }
            null
        }
    }

    private fun stopLoop() {
        loopJob?.cancel()
        loopJob = null
    }
}
