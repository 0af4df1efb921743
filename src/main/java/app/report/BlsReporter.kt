/*
 * Sends log messages to a cloud log service. reportAsync queues each message on one daemon thread.
 * There, pushLog wraps the message in a single-record body, signs the request and posts it with a
 * blocking OkHttp call. Reports therefore run one at a time in the order they were submitted, and
 * a slow push delays every report queued behind it. buildCommonFields and redactExtraData only
 * prepare data and are not called by reportAsync, so the caller must serialize the result and pass
 * JSON text. No method returns the server's answer; outcomes only reach AppLogger.
 */
package app.report

import android.content.Context
import android.os.Build
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.dumate.util.TnConfigProvider
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.baidu.dumate.request.Hosts

/**
 * 百度日志服务（BLS）上报工具：把日志 JSON 经 BCE 签名后 POST 到指定 logstore，
 * 并提供公共字段拼装与敏感字段脱敏。
 *
 * 上报在单线程池中异步执行，失败一律只记日志、不向上抛出。
 */
object BlsReporter {

    /**
     * A single worker means pushes never overlap and run in call order. The daemon flag stops a
     * pending queue from keeping the process alive.
     */
    private val reportExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "bls-reporter").apply { isDaemon = true }
    }

    val gson = Gson()
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * pushLog blocks on this client, so a stalled push holds the only worker until a 10 s connect
     * or read timeout fires, and only then does the next queued report start.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * 异步写 BLS（提交到单线程池后立即返回），失败只记日志不抛出。
     */
    fun reportAsync(logStore: String, messageJson: String) {
        // Catching Throwable inside the task turns any failure, including HTTP or serialization
        // errors, into one log line instead of leaving it in the discarded Future.
        reportExecutor.submit(Runnable {
            try {
                pushLog(logStore, messageJson)
            } catch (e: Throwable) {
                AppLogger.log("BlsReporter", "BLS report failed: ${e.message}")
            }
        })
    }

    /**
     * 拼公共字段。
     *
     * @param context 用于读取版本号与 device_id
     * @param userDomainId 为空时取当前登录用户的 domainId
     * @return LinkedHashMap，每次新建独立实例
     */
    fun buildCommonFields(context: Context, userDomainId: String = ""): LinkedHashMap<String, Any?> {
        // A null cuid becomes an empty string, so device_id is always a String.
        val deviceId = DeviceIdUtil.getPrefixedCuid(context).orEmpty()
        // If the package lookup throws, the fixed fallback version string is reported instead.
        val appVer = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrDefault("1.17.0.10")
        // userDomainId：若调用方未显式传值则从 LoginManager 取当前用户 domainId
        val domainId = userDomainId.ifEmpty { LoginManager.getUserDomainId().orEmpty() }
        // Gson writes the LinkedHashMap in insertion order. ts is in seconds, so 12_345_678 ms
        // becomes 12345, while pushLog stamps each record in milliseconds.
        return linkedMapOf<String, Any?>(
            "version" to 1,
            "ts" to System.currentTimeMillis() / 1000L,
            "device_id" to deviceId,
            "device_info_os" to "android",
            "device_info_manufacture" to Build.MANUFACTURER,
            "device_info_model" to Build.MODEL,
            "device_info" to linkedMapOf(
                "api" to Build.VERSION.RELEASE,
                "sdk_int" to Build.VERSION.SDK_INT,
                "brand" to Build.BRAND
            ),
            "dumate_app_ver" to appVer,
            "dumate_app_distribution_source" to distributionSource,
            "user_domain_id" to domainId
        )
    }

    @Volatile
    var distributionSource: String = TnConfigProvider.readRawConfig()

    /**
     * 实际推送 logstore：把 message 包成 BLS JSON body，BCE 签名后 POST。
     */
    private fun pushLog(dogName: String, message: String) {
        val ak = ArtifactFile.decode("RE9XRE5pVG0zcWRRdlxkbzNTNmZQV2pWd24=")
        val sk = ArtifactFile.decode("M2Q7OjQzNDs5PDc1N2VnOTxlNTwzODc1NmY2ZWRkODQ=")
        val host = "bls-log.bj.baidubce.com"
        // dogName becomes part of the path exactly as given. A value containing / or ? would
        // change the path that is both signed and requested.
        val uriPath = "/v1/logstore/$dogName/logrecord"
        val project = "DumateApp"
        // The query map is signed, and the URL below repeats the same project parameter by hand.
        // The two must stay in step or the signature will not match the request.
        val queryParams = mapOf("project" to project)

        // One date string feeds both the signed headers and the x-bce-date header that is sent, so
        // the two always agree.
        val xBceDate = ArtifactFile.bceDate()
        // These lowercase names are the headers covered by the signature. The request below sets
        // the same three values, so each signed header has a matching sent header.
        val headersMap = mapOf(
            "content-type" to "application/json; charset=utf-8",
            "host" to host,
            "x-bce-date" to xBceDate
        )

        // Each push carries exactly one record: the caller's message text and a millisecond
        // timestamp taken here, not the ts from buildCommonFields.
        val bodyMap = mapOf(
            "logStreamName" to "dumate-app-autoreport",
            "type" to "JSON",
            "logRecords" to listOf(
                mapOf("message" to message, "timestamp" to System.currentTimeMillis())
            )
        )
        val bodyJson = gson.toJson(bodyMap)

        // The signature is built from the method, host, path, query and the headers above; the
        // body is not passed in.
        val authorization = ArtifactFile.sign(
            ak, sk, "POST", host, uriPath, queryParams, headersMap
        )

        // Whatever URL this returns, the Host header below is set to the literal host, so it stays
        // equal to the signed value.
        val url = Hosts.atOrigin("https://$host$uriPath?project=$project")
        val requestBody = RequestBody.create(JSON, bodyJson)
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Host", host)
            .header("x-bce-date", xBceDate)
            .header("Authorization", authorization)
            .build()

        // execute blocks the worker thread, and use closes the response. A non-2xx status is only
        // logged, while I/O exceptions propagate to the catch in reportAsync.
        httpClient.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) {
                AppLogger.logAll("BlsReporter", "BLS push failed: ${resp.code} ${resp.body?.string()}")
            } else {
                AppLogger.i("BlsReporter", "BLS push ok, logStore=$dogName msg=$message")
            }
        }
    }

    /**
     * redactExtraData matches these as substrings of lowercased map keys; for example,
     * User_Auth_Token lowercases to user_auth_token, which contains auth. This list differs from
     * the names in sensitiveRegex, which matches exact quoted names inside string values.
     */
    private val sensitiveKeys = listOf("bduss", "password", "passwd", "secret", "auth", "ptoken", "stoken")

    /** 正则脱敏：JSON 文本中命中 `"bduss":"xxx"` / `"password":"yyy"` 等敏感字段的值一次性替换为 `"[REDACTED]"`。 */
    private fun redactSensitive(text: String): String {
        if (text.isEmpty()) return text
        // Group 1 (the quoted name, colon and spacing) is kept, and the whole value becomes a
        // quoted marker. So {"sk": 42} turns into {"sk": "[REDACTED]"}, and a numeric value
        // becomes a string.
        return sensitiveRegex.replace(text) { match ->
            val key = match.groupValues[1]
            "$key\"[REDACTED]\""
        }
    }

    /** Map 脱敏：遍历一级 key，key 含敏感词的值一律 [REDACTED]，其余字符串值走 [redactSensitive]。 */
    fun redactExtraData(extraData: Map<String, Any?>): Map<String, Any?> {
        // An empty map is returned as is. Otherwise a new LinkedHashMap keeps the input order and
        // leaves the argument unchanged.
        if (extraData.isEmpty()) return extraData
        return LinkedHashMap<String, Any?>(extraData.size).also { map ->
            for ((key, value) in extraData) {
                val lower = key.lowercase()
                // Only top-level keys are checked. A nested Map or List value passes through
                // unchanged, even if it holds sensitive entries.
                val isSensitive = sensitiveKeys.any { lower.contains(it) }
                map[key] = when {
                    isSensitive -> "[REDACTED]"
                    // A String value under a harmless key is still scanned as JSON text. Embedded
                    // pairs such as "password":"x" are masked and the rest of the text is kept.
                    value is String -> redactSensitive(value)
                    else -> value
                }
            }
        }
    }

    // 分组 1：带引号的敏感字段名及冒号；分组 2：字符串值或裸数字
    private val sensitiveRegex: Regex = Regex(
        "(\"(?:bduss|password|passwd|secret|access_?token|refresh_?token|id_?token|phone|mobile|tel|id_?card|email|sk|sign_?key)\"\\s*:\\s*)(\"[^\"]*\"|\\d+)",
        RegexOption.IGNORE_CASE
    )
}
