/*
 * Sends generic status events: type, subtype, message and the redacted data and extra maps are
 * merged into BlsReporter's common fields and queued as JSON for dumate-app-sts-report.
 * reportH5Open is a fixed app.ext/open_h5 event carrying the URL.
 */
package app.report

import com.baidu.dumate.DuMateApplication

/**
 * Generic Status Report — sts-report pathname.
 */
object StsReporter {

    fun reportStatus(
        type: String,
        subtype: String,
        data: Map<String, Any?> = emptyMap(),
        msg: String? = null,
        extraData: Map<String, Any?> = emptyMap(),
        userDomainId: String = "",
    ) {
        val context = DuMateApplication.appContext()
        val fields = BlsReporter.buildCommonFields(context, userDomainId).apply {
            put("type", type)
            put("subtype", subtype)
            // Unlike the analytics path, no network type is added to data here.
            put("data", BlsReporter.redactExtraData(data))
            put("msg", msg)
            put("extra_data", BlsReporter.redactExtraData(extraData))
        }
        BlsReporter.reportAsync("dumate-app-sts-report", BlsReporter.gson.toJson(fields))
    }

    /** Reports that an H5 page was opened; empty URLs are ignored. */
    fun reportH5Open(url: String) {
        if (url.isEmpty()) return
        reportStatus(
            type = "app.ext",
            subtype = "open_h5",
            data = mapOf("url" to url),
        )
    }
}
