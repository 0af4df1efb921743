package com.baidu.dumate.otel

import org.json.JSONArray
import org.json.JSONObject

/**
 * 语音文件上传记录的入队 + 序列化。
 *
 * [enqueue] 只持锁入队（最多保留 20 条，超出时丢弃最早的一条）；
 * JSON 构造留给 [serialize]，产出 `voice_files` 列表的 JSON 文本。
 */
internal object VoiceUploadQueue {

    val instance: VoiceUploadQueue get() = this
    private const val MAX_QUEUE = 20
    private const val TAG = "LibOTel"
    private val pending = ArrayList<VoiceUploadRecord>(4)

    /** 取走并清空已入队的语音上传记录。 */
    fun takeAll(): List<VoiceUploadRecord> = synchronized(pending) {
        // The copy is taken before clearing, so the caller's list is unaffected by later enqueues.
        if (pending.isEmpty()) emptyList() else ArrayList(pending).also { pending.clear() }
    }

    /** 清空队列。 */
    fun clear() { synchronized(pending) { pending.clear() } }

    /** 仅持锁入队，零 JSON 开销。 */
    fun enqueue(upload: VoiceUploadRecord) {
        synchronized(pending) {
            // At capacity (20) the oldest record is dropped before adding, so the queue never
            // exceeds 20 and the newest records are kept.
            if (pending.size >= MAX_QUEUE) pending.removeAt(0)
            pending.add(upload)
        }
    }

    /**
     * 把 [records] 序列化为 `voice_files` 字段值的 JSON 列表文本。
     *
     * 形如 `[{"bos_path":"...","filename":"...","mime":"...","latency_ms":N,"size":N}]`，
     * size 缺失时省略该键。异常时返回 null。
     */
    fun serialize(records: List<VoiceUploadRecord>): String? = try {
        val arr = JSONArray()
        for (u in records) {
            val obj = JSONObject()
                .put("bos_path", u.bosPath)
                .put("filename", u.filename)
                .put("mime", u.mime)
                .put("latency_ms", u.latencyMs)
            // A null size omits the key instead of writing a JSON null.
            u.size?.let { obj.put("size", it) }
            arr.put(obj)
        }
        // JSONObject/JSONArray 默认会转义 '/' 为 '\/'；反转义保证 bos_path 等路径字段保持原样。
        arr.toString().replace("\\/", "/")
    } catch (t: Throwable) {
        // Any Throwable is logged and mapped to null, so serialization never throws.
        OtelLogger.e(TAG, "voice_files serialize failed", t)
        null
    }
}
