/*
 * Immutable record of one voice file upload, printed with a LibOTelVoiceUpload prefix.
 */
package com.baidu.dumate.otel

data class VoiceUploadRecord(
    val bosPath: String,
    val filename: String,
    val size: Long?,
    val mime: String,
    val latencyMs: Long,
) {
    override fun toString(): String =
        "LibOTelVoiceUpload(bosPath=$bosPath, filename=$filename, size=$size, mime=$mime, latencyMs=$latencyMs)"
}
