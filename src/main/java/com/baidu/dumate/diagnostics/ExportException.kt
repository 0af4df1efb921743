/*
 * Export failure that carries an error code and a status, defaulting to 500. Its message is the
 * Chinese text that messageFor picks by code. An unknown code, or mobile_log_export_failed, falls
 * to else and gets the generic export-failed text.
 */
package com.baidu.dumate.diagnostics

/**
 * 导出失败异常。携带错误码和对应状态码。
 */
class ExportException(
    val code: String,
    val status: Int = 500
) : Exception(messageFor(code)) {

    companion object {
        /**
         * A code in the known set of nine is returned unchanged; anything else becomes
         * mobile_log_export_failed. For example, "timeout" is reported as
         * mobile_log_export_failed.
         */
        fun normalizeCode(code: String): String = when (code) {
            "mobile_log_export_unavailable",
            "target_mismatch",
            "mobile_log_export_failed",
            "mobile_log_upload_failed",
            "busy",
            "invalid_payload",
            "mobile_log_export_timeout",
            "mobile_log_export_interrupted",
            "unsupported_path" -> code
            else -> "mobile_log_export_failed"
        }

        fun messageFor(code: String): String = when (code) {
            "mobile_log_export_unavailable" -> "日志导出暂不可用"
            "target_mismatch" -> "目标设备不匹配"
            "mobile_log_upload_failed" -> "日志上传失败"
            "busy" -> "日志导出正在进行，请稍后重试"
            "invalid_payload" -> "请求参数无效"
            "mobile_log_export_timeout" -> "日志导出超时"
            "mobile_log_export_interrupted" -> "日志导出已中断"
            "unsupported_path" -> "不支持的远控操作"
            else -> "日志导出失败"
        }
    }
}
