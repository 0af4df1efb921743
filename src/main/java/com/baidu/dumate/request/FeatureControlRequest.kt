/*
 * Sends a device-memory and app-info payload to a feature-control endpoint, then copies the
 * returned switches into UserLogicPrefs. Callers start it through requestFeatureControl, which
 * refuses to run until login is ready and while another run is still in progress.
 * fetchFeatureControl makes the call; a failure schedules a retry on the main thread, and a
 * success stores each flag. Both final outcomes go through finishRequest, which clears the
 * in-progress flag and reports true or false to the optional callback.
 */
package com.baidu.dumate.request

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName
import app.message.EventMessage
import app.report.BlsReporter
import telemetry2.OTelBootstrap

class FeatureControlRequest {
  /**
   * Runs the tracing toggle and every delayed retry on the main thread, so retried attempts after
   * the first run there.
   */
  internal val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Guards against overlapping runs. It stays true across all retries and is cleared only in
   * finishRequest.
   */
  @Volatile
  private var requesting = false

  companion object {
    /**
     * Indexed by the failed attempt number. Attempt 0 waits 1000 ms, attempt 1 waits 2000 ms and
     * attempt 2 waits 3000 ms, so there are at most four calls in total.
     */
    private val RETRY_DELAYS = longArrayOf(1000L, 2000L, 3000L)
  }

  private fun fetchFeatureControl(attempt: Int, callback: ((Boolean) -> Unit)?) {
    val requestBody = RequestBody(
      deviceInfo = DeviceInfo(MemoryInfo(getMemoryInfo(DuMateApplication.applicationContext))),
      appInfo = AppInfo("1.17.0.10", BlsReporter.distributionSource)
    )
    ApiClient.Instance.postWithCallback(
      Hosts.pickByEnvironment("/common/system/featureControl", "/v1/common/system/featureControl"),
      "FeatureControl", requestBody, Response::class.java,
      object : ApiClient.ResponseCallback<Response> {
        override fun onSuccess(data: Response) {
          val result = data.result
          val oldRemote = UserLogicPrefs.isRemoteControlEnabled()
          // A missing result or section stores false. The same holds for the other flags, except
          // guideToDesktop.
          UserLogicPrefs.setRemoteControlEnabled(result?.remoteControl?.enabled ?: false)
          AppLogger.info("FeatureControl", "feature control remote control updated")
          UserLogicPrefs.setNewUserGuideEnabled(result?.newUserGuide?.enabled ?: false)
          AppLogger.info("FeatureControl", "feature control new user guide updated")
          UserLogicPrefs.setUserCheckInEnabled(result?.userCheckIn?.enabled ?: false)
          AppLogger.info("FeatureControl", "feature control user check-in updated")
          UserLogicPrefs.setQueryModeChoiceEnabled(result?.queryModeChoice?.enabled ?: false)
          AppLogger.info("FeatureControl", "feature control queryModeChoice updated: ${UserLogicPrefs.isQueryModeChoiceEnabled()}")
          UserLogicPrefs.setQueryModeChoiceUltraLimitedFree(result?.queryModeChoice?.ultraLimitedFree ?: false)
          // GuideToDesktop.enabled is nullable, so an absent section or an absent field defaults
          // this flag to true rather than false.
          val guideToDesktopEnabled = result?.guideToDesktop?.enabled ?: true
          UserLogicPrefs.setGuideToDesktopEnabled(guideToDesktopEnabled)
          AppLogger.info("FeatureControl", "feature control guideToDesktop updated: $guideToDesktopEnabled")
          UserLogicPrefs.setTraceEnabled(result?.trace?.enabled ?: false)
          AppLogger.info("FeatureControl", "feature control trace updated: ${UserLogicPrefs.isTraceEnabled()}")
          // The value is read back from prefs and captured in a local before the post, so the main
          // thread applies exactly what was just stored.
          val traceEnabled = UserLogicPrefs.isTraceEnabled()
          mainHandler.post { OTelBootstrap.setTracingEnabled(traceEnabled) }
          // Joins the ids with "-", so ["a","b"] becomes "a-b". A null or empty list gives null,
          // and the previously stored sid is then left untouched.
          val sidValue = result?.abExpIds?.takeIf { it.isNotEmpty() }?.joinToString("-")
          if (sidValue.isNullOrEmpty()) {
            AppLogger.info("FeatureControl", "feature control success without abExpIds")
          } else {
            UserLogicPrefs.setSid(sidValue)
            AppLogger.info("FeatureControl", "feature control sid updated: $sidValue")
          }
          // The event is posted only when the remote-control value actually flips. An unchanged
          // value posts nothing.
          if (oldRemote != (result?.remoteControl?.enabled ?: false)) {
            EventMessage.postCode(1199)
          }
          finishRequest(callback, true)
        }

        override fun onFailure(errorMessage: String) {
          AppLogger.error("FeatureControl", "feature control failed (attempt=${attempt + 1}): $errorMessage")
          // attempt counts from 0, so the log shows attempt+1. Once attempt reaches 3, the retries
          // are used up and the request ends as failed.
          if (attempt < RETRY_DELAYS.size) {
            val delay = RETRY_DELAYS[attempt]
            AppLogger.info("FeatureControl", "feature control will retry in ${delay}ms")
            // The same callback is carried into every retry, so the caller hears back exactly
            // once, when the chain ends.
            mainHandler.postDelayed({ fetchFeatureControl(attempt + 1, callback) }, delay)
          } else {
            finishRequest(callback, false)
          }
        }
      }
    )
  }

  // Total device memory in GB, rounded up; 0 if the activity service is unavailable
  fun getMemoryInfo(context: Context): Int {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
      ?: return 0
    val memoryInfo = ActivityManager.MemoryInfo()
    am.getMemoryInfo(memoryInfo)
    // Divides bytes down to GiB and rounds up. For example, 5,900,000,000 bytes is about 5.49,
    // which gives 6.
    return Math.ceil(memoryInfo.totalMem / 1024.0 / 1024.0 / 1024.0).toInt()
  }

  /**
   * This is the only place requesting is cleared, so every terminal path must pass through here.
   * Otherwise later requests would be skipped for good.
   */
  private fun finishRequest(callback: ((Boolean) -> Unit)?, success: Boolean) {
    requesting = false
    callback?.invoke(success)
  }

  /**
   * Both early exits report false without touching requesting. A skipped call therefore looks to
   * the caller like a failed one.
   */
  fun requestFeatureControl(callback: ((Boolean) -> Unit)? = null) {
    if (!LoginManager.isLoginReady) {
      AppLogger.info("FeatureControl", "feature control skipped: login not ready")
      callback?.invoke(false)
      return
    }
    if (requesting) {
      AppLogger.info("FeatureControl", "feature control skipped: requesting")
      callback?.invoke(false)
      return
    }
    // The flag is set before the first fetch, so a second call that arrives during the async
    // request or its retry delays is rejected.
    requesting = true
    fetchFeatureControl(0, callback)
  }

  // ---- data classes ----

  data class RequestBody(
    @SerializedName("device_type") private val deviceType: String? = "mobile",
    @SerializedName("device_info") private val deviceInfo: DeviceInfo,
    @SerializedName("app_info") private val appInfo: AppInfo
  )

  data class DeviceInfo(
    @SerializedName("memory") private val memory: MemoryInfo
  )

  data class MemoryInfo(
    @SerializedName("total_gb") private val totalGb: Int
  )

  data class AppInfo(
    @SerializedName("dumate_app_ver") private val dumateAppVer: String,
    @SerializedName("dumate_app_distribution_source") private val dumateAppDistributionSource: String
  )

  /**
   * Only result is read by this code. The other fields are filled from their JSON keys during
   * deserialization.
   */
  data class Response(
    @SerializedName("logId") private val logId: String? = null,
    @SerializedName("code") private val code: Int = 0,
    @SerializedName("message") private val message: String? = null,
    @SerializedName("success") private val success: Boolean = false,
    @SerializedName("result") val result: Result? = null
  )

  /**
   * Every section is nullable, and onSuccess treats a null section the same as a disabled one,
   * except guideToDesktop.
   */
  data class Result(
    @SerializedName("abExpIds") val abExpIds: List<String> = emptyList(),
    @SerializedName("sandbox") private val sandbox: Sandbox? = null,
    @SerializedName("lightSandbox") private val lightSandbox: LightSandbox? = null,
    @SerializedName("remoteControl") val remoteControl: RemoteControl? = null,
    @SerializedName("newUserGuide") val newUserGuide: NewUserGuide? = null,
    @SerializedName("userCheckIn") val userCheckIn: UserCheckIn? = null,
    @SerializedName("queryModeChoice") val queryModeChoice: QueryModeChoice? = null,
    @SerializedName("guideToDesktop") val guideToDesktop: GuideToDesktop? = null,
    @SerializedName("trace") val trace: Trace? = null
  )

  data class Sandbox(
    @SerializedName("isDisplay") private val isDisplay: Boolean = false,
    @SerializedName("isAllowEdit") private val isAllowEdit: Boolean = false,
    @SerializedName("notAllowEditMsg") private val notAllowEditMsg: String? = null,
    @SerializedName("defaultStatus") private val defaultStatus: Boolean = false,
    @SerializedName("expId") private val expId: String? = null
  )

  data class LightSandbox(
    @SerializedName("enabled") private val enabled: Boolean = false,
    @SerializedName("expId") private val expId: String? = null
  )

  data class RemoteControl(
    @SerializedName("enabled") val enabled: Boolean = false
  )

  data class NewUserGuide(
    @SerializedName("enabled") val enabled: Boolean = false
  )

  data class UserCheckIn(
    @SerializedName("enabled") val enabled: Boolean = false
  )

  data class QueryModeChoice(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("ultraLimitedFree") val ultraLimitedFree: Boolean = false
  )

  data class GuideToDesktop(
    @SerializedName("enabled") val enabled: Boolean? = null
  )

  data class Trace(
    @SerializedName("enabled") val enabled: Boolean = false
  )
}
