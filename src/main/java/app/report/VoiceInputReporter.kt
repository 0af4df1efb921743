/*
 * Sends one status event per voice input. The ASR text, speech file path and success flag are
 * redacted together as data, and the extra map is redacted separately. Both are queued as JSON for
 * dumate-app-sts-report under ui.chat.input/voice_input.
 */
package app.report

import android.content.Context

/**
 * Reports a voice input result (ui.chat.input/voice_input) to the sts-report pathname.
 */
object VoiceInputReporter {

    /**
     * Returns the object itself, so instance and the object name refer to the same singleton.
     */
    val instance: VoiceInputReporter get() = this

    fun reportVoiceInput(
        context: Context,
        asrResult: String,
        speechFilePath: String,
        success: Boolean,
        extra: Map<String, Any?>,
    ) {
        val data = BlsReporter.redactExtraData(
            mapOf(
                "asrResult" to asrResult,
                "speechFilePath" to speechFilePath,
                "success" to success,
            )
        )
        val redactedExtra = BlsReporter.redactExtraData(extra)
        val fields = BlsReporter.buildCommonFields(context).apply {
            put("type", "ui.chat.input")
            put("subtype", "voice_input")
            put("data", data)
            put("extra_data", redactedExtra)
        }
        val body = BlsReporter.gson.toJson(fields)
        BlsReporter.reportAsync("dumate-app-sts-report", body)
    }
}
