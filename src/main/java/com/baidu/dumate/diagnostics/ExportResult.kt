/*
 * Carries an export outcome; the internal factory builds only failures, keeping status within
 * 400–599.
 */
package com.baidu.dumate.diagnostics

data class ExportResult(
    val status: Int,
    val logfid: String? = null,
    val code: String? = null
) {
    internal companion object Factory {
        /**
         * A status outside that range becomes 500, so create("x", 200) gives status 500.
         */
        fun create(code: String, status: Int = 500): ExportResult =
            ExportResult(
                status = status.takeIf { it in 400 until 600 } ?: 500,
                code = ExportException.normalizeCode(code)
            )

        fun failure(code: String, status: Int = 500): ExportResult = create(code, status)
    }
}
