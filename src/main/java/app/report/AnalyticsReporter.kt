/*
 * Sends an analytics event: both caller maps are redacted, the lowercased current network type is
 * added to data, and everything is merged into BlsReporter's common fields and queued as JSON for
 * dumate-app-ana-report.
 */
package app.report

import app.dialog.NetworkTypeProvider
import com.baidu.dumate.DuMateApplication
import java.util.Locale

/**
 * Analytics report, sent to the ana-report pathname with the current network type added to data.
 */
object AnalyticsReporter {

    fun reportAnalytics(
        type: String,
        subtype: String,
        data: Map<String, Any?> = emptyMap(),
        msg: String? = null,
        extraData: Map<String, Any?> = emptyMap(),
        userDomainId: String = "",
    ) {
        val context = DuMateApplication.appContext()
        val safeData = BlsReporter.redactExtraData(data).toMutableMap()
        // network_type is set after redaction, so it never passes through redactExtraData and
        // replaces any caller key of that name; Locale.ROOT keeps the lowercasing independent of
        // the device language.
        safeData["network_type"] = NetworkTypeProvider.current().netType(context).lowercase(Locale.ROOT)
        val safeExtra = BlsReporter.redactExtraData(extraData)
        val fields = BlsReporter.buildCommonFields(context, userDomainId).apply {
            put("type", type)
            put("subtype", subtype)
            put("data", safeData)
            put("msg", msg)
            put("extra_data", safeExtra)
        }
        val body = BlsReporter.gson.toJson(fields)
        BlsReporter.reportAsync("dumate-app-ana-report", body)
    }
}
