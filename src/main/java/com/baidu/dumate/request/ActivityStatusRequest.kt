/*
 * Asks a server endpoint whether a marketing activity is visible, in two ways. The first is a
 * fire-and-forget companion path that caches the result and may open the student certification web
 * page. The second is a suspending instance path that hands the result to a coroutine.
 * fetchForTrack runs the request at once for a logged-in, non-enterprise user; otherwise it parks
 * the ID and registers one login callback that flushes it later. Both paths build a query on
 * FETCH_PATH with URL-encoded values and parse the reply into Response, Result, Config and
 * GroupConfig through Gson annotations.
 */
package com.baidu.dumate.request

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName
import java.net.URLEncoder
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 营销活动可见性查询请求。
 */
class ActivityStatusRequest {

    /**
     * Holds process-wide state shared by all callers: the last successful Result, one pending
     * activity ID awaiting login, a flag that stops the login callback from being registered
     * twice, and the time of the last certification page launch, which is read and written only
     * inside main-thread posts.
     */
    companion object {
        private const val TAG = "ActivityStatus"
        private const val FETCH_PATH = "/activity/status"
        /**
         * Used as-is by fetchAndCache, and as the prefix of the per-activity tag that fetchStatus
         * cancels when its coroutine is cancelled.
         */
        private const val REQUEST_TAG = "ActivityStatus"

        /**
         * 缓存的活动数据
         */
        @Volatile
        private var cachedResult: Result? = null

        /** 待拉取的活动 ID（未登录时暂存） */
        @Volatile
        private var pendingActivityId: String? = null

        /** 是否在等待登录成功回调（防重复注册） */
        @Volatile
        private var isLoginFetchPending: Boolean = false

        /** 主线程 Handler */
        private val mainHandler = Handler(Looper.getMainLooper())

        /** 上次打开认证页时间（防 5 秒内重复） */
        private var lastOpenTime: Long = 0L

        /**
         * 从 track 获取活动 ID 并写入缓存。
         *
         * @param track 投放渠道标识
         */
        fun fetchForTrack(track: String?) {
            // Null, empty and whitespace-only tracks all trim to an empty code and skip the fetch;
            // for example "  abc " is sent as "abc".
            val code = track?.trim() ?: ""
            if (code.isEmpty()) {
                AppLogger.i(TAG, "fetch skipped: empty track")
                return
            }
            // 企业用户不触发学生认证相关弹窗
            if (LoginManager.isEnterpriseLogin()) {
                AppLogger.i(TAG, "fetch skipped: enterprise login")
                return
            }
            // 已登录直接拉取，否则缓存 ID 等登录成功回调
            if (LoginManager.isLogin()) {
                fetchAndCache(code)
            } else {
                // A later call before login overwrites this, so only the newest ID is fetched
                // after login.
                pendingActivityId = code
                awaitLoginThenFlush()
                AppLogger.i(TAG, "fetch deferred: not login, cached activityId=$code")
            }
        }

        /** 注册登录成功回调，登录后 flush 缓存的活动 ID 并执行拉取。 */
        private fun awaitLoginThenFlush() {
            // Only the first deferred call registers a callback; later calls just replace
            // pendingActivityId.
            if (isLoginFetchPending) return
            isLoginFetchPending = true
            LoginManager.registerLoginCallback(true) {
                // Reset first so a later deferral can register again, even when this flush fetches
                // nothing.
                isLoginFetchPending = false
                val code = pendingActivityId
                pendingActivityId = null
                // Enterprise status is checked again here because fetchForTrack checked it only
                // before login; an empty or null code is dropped.
                if (!code.isNullOrEmpty() && !LoginManager.isEnterpriseLogin()) {
                    AppLogger.i(TAG, "fetch flush after login: activityId=$code")
                    fetchAndCache(code)
                }
            }
        }

        // ==================== 学生认证相关 ====================

        fun getCertificationPath(): String {
            // Path only; scheduleOpenCertification prefixes the BCE base URL and appends the track
            // query.
            return RequestUrls.apiPath("/studentCertification")
        }

        /**
         * 在主线程打开学生认证页（5 秒内防重复）。
         */
        private fun scheduleOpenCertification(track: String) {
            // Posting to the main looper serialises access to lastOpenTime and runs startActivity
            // on the UI thread.
            mainHandler.post {
                val now = SystemClock.elapsedRealtime()
                // elapsedRealtime is monotonic, so wall-clock changes do not affect the window;
                // with the last open at 10000 ms, a call at 13000 gives 3000 < 5000 and is
                // skipped, while a call at 15000 opens.
                if (now - lastOpenTime < 5000) {
                    AppLogger.i(TAG, "open student certification skipped: deduped")
                    return@post
                }
                lastOpenTime = now

                // lastOpenTime is already updated, so if no context is available, another attempt
                // within 5 seconds is skipped as well.
                val context = BaseApplication.getContext() ?: return@post
                val baseUrl = Hosts.resolveBaseUrl(Hosts.ApiType.BCE)
                // The value passed in is URL-encoded into the track query parameter; fetchAndCache
                // passes the activity ID here.
                val url = baseUrl + getCertificationPath() + "?track=${URLEncoder.encode(track, "UTF-8")}"

                // FLAG_ACTIVITY_NEW_TASK is required because the launch uses the application
                // context, not an Activity.
                val intent = DuMateWebActivity.buildIntent(context, url, showNavBar = false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                AppLogger.i(TAG, "open student certification: $url")
            }
        }

        /**
         * 拉取活动数据并写入缓存
         *
         * @param activityId 活动 ID
         */
        private fun fetchAndCache(activityId: String) {
            // Unlike fetchStatus, this request sends no activity_version parameter.
            val encodedActivityId = URLEncoder.encode(activityId, "UTF-8")
            val path = "$FETCH_PATH?activity_id=${encodedActivityId}"

            ApiClient.Instance.request(
                path,
                REQUEST_TAG,
                Response::class.java,
                object : ApiClient.ResponseCallback<Response> {
                    override fun onSuccess(data: Response) {
                        // Both the numeric code and the success flag must agree before the result
                        // is cached.
                        if (data.code == 0 && data.success) {
                            cachedResult = data.result
                            AppLogger.i(TAG, "fetch success: activityId=$activityId enabled=${data.result?.enabled}")

                            // 需要展示学生认证弹窗时打开认证页
                            val popupConfig = data.result?.config
                            // A missing result or config counts as false, so no page opens.
                            if (popupConfig?.studentAuthPopupEnabled == true) {
                                scheduleOpenCertification(activityId)
                            }
                        } else {
                            AppLogger.w(TAG, "fetch biz error: code=${data.code} msg=${data.message}")
                        }
                    }

                    override fun onFailure(error: String) {
                        AppLogger.w(TAG, "fetch failed: $error")
                    }
                }
            )
        }
    }

    /**
     * 查询活动是否可见。
     *
     * @param activityId 活动 ID
     * @param activityVersion 活动版本（可选）
     * @return true 表示活动已开放可见，false 表示不可见或获取失败
     */
    suspend fun isStatusEnabled(
        activityId: String = "growth_plan_2026",
        activityVersion: String? = "2"
    ): Boolean = fetchStatus(activityId, activityVersion)?.enabled == true

    /**
     * 获取活动可见性详细信息。
     */
    suspend fun fetchStatus(
        activityId: String,
        activityVersion: String?
    ): Result? {
        // 企业用户不触发学生认证相关流程
        if (LoginManager.isEnterpriseLogin()) {
            // Enterprise users get null with no network request, which isStatusEnabled reports as
            // false.
            return null
        }
        return suspendCancellableCoroutine { continuation ->
            val requestTag = "$REQUEST_TAG/isEnabled/$activityId"
            // Cancelling the coroutine cancels the in-flight call by its per-activity tag, for
            // example "ActivityStatus/isEnabled/abc".
            continuation.invokeOnCancellation {
                ApiClient.cancelByTag(requestTag)
            }

            // activityId / activityVersion 需转码，避免 query 参数拼接时破坏URL。
            val encodedActivityId = URLEncoder.encode(activityId, "UTF-8")
            // A null version adds nothing; "2" yields "&activity_version=2".
            val encodedActivityVersion = activityVersion?.let {
                "&activity_version=${URLEncoder.encode(it, "UTF-8")}"
            }.orEmpty()
            val path = "$FETCH_PATH?activity_id=${encodedActivityId}$encodedActivityVersion"

            ApiClient
                .request(
                    path,
                    requestTag,
                    Response::class.java,
                    object : ApiClient.ResponseCallback<Response> {
                        override fun onSuccess(data: Response) {
                            // Returns early when the coroutine was already cancelled, so a late
                            // reply does not resume it.
                            if (!continuation.isActive) {
                                return
                            }
                            // The result is returned only when code is 0, success is true and the
                            // server echoes the same activity ID; any mismatch resolves to null
                            // rather than an exception.
                            continuation.resumeWith(kotlin.Result.success(data.takeIf { remote ->
                                remote.code == 0 &&
                                    remote.success &&
                                    remote.result?.activityId == activityId
                            }?.result))
                        }

                        override fun onFailure(error: String) {
                            if (!continuation.isActive) {
                                return
                            }
                            // Network failures also resolve to null, so callers see no exception
                            // from this request.
                            continuation.resumeWith(kotlin.Result.success(null))
                        }
                    }
                )
        }
    }

    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor and absent JSON
     * fields keep these values; code -1 and success false make an empty body fail both checks.
     */
    data class Response(
        @SerializedName("code")
        val code: Int = -1,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("result")
        val result: Result? = null
    )

    /**
     * enabled defaults to false, so a result lacking that field reads as not visible.
     */
    data class Result(
        @SerializedName("activity_id")
        val activityId: String? = null,
        @SerializedName("enabled")
        val enabled: Boolean = false,
        @SerializedName("start_time")
        val startTime: String? = null,
        @SerializedName("end_time")
        val endTime: String? = null,
        @SerializedName("config")
        val config: Config? = null
    )

    /**
     * studentAuthPopupEnabled is the only field read here; it decides whether fetchAndCache opens
     * the certification page.
     */
    data class Config(
        @SerializedName("group")
        val group: GroupConfig? = null,
        @SerializedName("certificate_upload_enabled")
        val certificateUploadEnabled: Boolean = false,
        @SerializedName("student_auth_popup_enabled")
        val studentAuthPopupEnabled: Boolean = false,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("subtitle")
        val subtitle: String? = null
    )

    /**
     * Nested under config.group; the expiry is kept as the raw string the server sends.
     */
    data class GroupConfig(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("qr_code")
        val qrCode: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("qr_code_expire_at")
        val qrCodeExpireAt: String? = null
    )
}
