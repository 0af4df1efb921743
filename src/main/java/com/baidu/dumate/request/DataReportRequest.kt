/*
 * Sends a usage report for a logged-in user to the desktop data endpoint, at most once per hour
 * unless forced. reportData checks the login state and the companion's stored timestamp, then
 * builds a nested ReportBody from device, user and app details. It posts that body asynchronously
 * through ApiClient. Only a response with code 0 records the current time through markReported, so
 * a failed or rejected report leaves the throttle open and the next call tries again. The nested
 * data classes give Gson the snake_case field names of the request and response JSON.
 */
package com.baidu.dumate.request

import android.os.Build
import app.report.BlsReporter
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DataReportRequest {
    /**
     * Returns at once in every case, and the outcome arrives later through the callback; force =
     * true skips only the hourly throttle, never the login check.
     */
    fun reportData(force: Boolean = false) {
        if (!LoginManager.isLoggedIn()) {
            AppLogger.i("DataReport", "data report skipped: not logged in")
            return
        }
        if (!force && ReportThrottle.isRecentlyReported()) {
            AppLogger.i("DataReport", "data report skipped: reported within the last hour")
            return
        }

        val appContext = DuMateApplication.applicationContext()
        // A missing device or user identifier is sent as an empty string rather than stopping the
        // report.
        val deviceId = DeviceIdUtil.getPrefixedCuid(appContext) ?: ""
        val userId = LoginManager.userId() ?: ""
        val zid = LoginManager.zid()
        // The same timestamp goes into both the device entry and the user entry; XXX renders the
        // device's time zone offset, for example +08:00.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.CHINA).format(Date())

        // Each report counts one launch for the device and one for a single user entry.
        val body = ReportBody(
            version = "3",
            deviceId = deviceId,
            deviceInfo = DeviceInfo(
                os = "android",
                osVersion = Build.VERSION.RELEASE,
                osPlatform = "android",
                zid = zid
            ),
            device = DeviceReport(
                deviceId = deviceId,
                appLaunch = 1,
                date = now
            ),
            user = listOf(
                UserReport(
                    userId = userId,
                    appLaunch = 1,
                    date = now
                )
            ),
            appInfo = AppInfo(
                dumateAppVer = "1.17.0.10",
                dumateAppDistributionSource = BlsReporter.distributionSource
            )
        )

        ApiClient.Instance.post(
            path = "/desktop/data/report",
            tag = "DataReport",
            body = body,
            clazz = Response::class.java,
            callback = object : ApiClient.ResponseCallback<Response> {
                override fun onFailure(error: String) {
                    AppLogger.w("DataReport", "data report failed: $error")
                }

                override fun onSuccess(data: Response) {
                    AppLogger.i("DataReport", "data report success: code=${data.code}")
                    // A non-zero code is logged but not stored, so the throttle stays open.
                    if (data.code == 0) markReported()
                }
            }
        )
    }

    // Limits reports to one per hour unless forced.
    companion object ReportThrottle {
        private const val PREF_FILE = "app_user_logic"
        private const val KEY_LAST_REPORT_TIME = "key_data_report_last_time"
        /**
         * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
         */
        private const val MIN_REPORT_INTERVAL_MILLI = 60 * 60 * 1000L

        fun isRecentlyReported(): Boolean {
            val last = SharedPrefsStore.getInstance()
                .getLong(PREF_FILE, KEY_LAST_REPORT_TIME, 0L)
            // With no stored time the default 0 makes the difference huge, so the first report
            // goes through; a report stored 30 minutes earlier gives 1,800,000 < 3,600,000 and is
            // skipped.
            return System.currentTimeMillis().minus(last) < MIN_REPORT_INTERVAL_MILLI
        }

        private fun markReported() {
            val store = SharedPrefsStore.getInstance()
            store.putLong(PREF_FILE, KEY_LAST_REPORT_TIME, System.currentTimeMillis())
        }
    }

    data class ReportBody(
        @SerializedName("version")
        private val version: String,
        @SerializedName("device_id")
        private val deviceId: String,
        @SerializedName("device_info")
        private val deviceInfo: DeviceInfo,
        @SerializedName("device")
        private val device: DeviceReport,
        @SerializedName("user")
        private val user: List<UserReport>,
        @SerializedName("app_info")
        private val appInfo: AppInfo,
    )

    data class DeviceInfo(
        @SerializedName("os")
        private val os: String,
        @SerializedName("os_version")
        private val osVersion: String,
        @SerializedName("os_platform")
        private val osPlatform: String,
        @SerializedName("zid")
        private val zid: String,
    )

    data class DeviceReport(
        @SerializedName("device_id")
        private val deviceId: String,
        @SerializedName("app_launch")
        private val appLaunch: Int,
        @SerializedName("date")
        private val date: String,
    )

    data class AppInfo(
        @SerializedName("dumate_app_ver")
        private val dumateAppVer: String,
        @SerializedName("dumate_app_distribution_source")
        private val dumateAppDistributionSource: String,
    )

    data class UserReport(
        @SerializedName("user_id")
        private val userId: String,
        @SerializedName("app_launch")
        private val appLaunch: Int,
        @SerializedName("date")
        private val date: String,
    )

    /**
     * Every parameter has a default, so a reply without a code field leaves code at -1, which
     * never counts as success.
     */
    data class Response(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("message") val message: String? = null
    )
}
