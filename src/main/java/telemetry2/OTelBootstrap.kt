/*
 * Starts OpenTelemetry tracing from the trace preference and host environment, lets a settings
 * toggle change reporting, flushes on background, and supplies auth headers for the trace gateway.
 * start builds a TelemetryConfig and hands it to OtelTracing; only the first start that leaves
 * tracing active sets the launch id, device identity and login callback. setTracingEnabled may
 * call start again, which passes through the same guards.
 */
package telemetry2

import app.report.BlsReporter
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.otel.LibOTelEnvironment
import com.baidu.dumate.otel.OtelTracing
import com.baidu.dumate.otel.TelemetryConfig
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ProcessUtils
import privacy.PrivacyState
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * OTel 追踪启动入口 + 后台上报触发 + 链路网关鉴权头构造。
 *
 * 入口：
 *   1. 启动 → [start]
 *   2. 开关切换 → [setTracingEnabled]
 *   3. 退到后台 → [onBackground]
 */
object OTelBootstrap {

    /**
     * compareAndSet lets only one start call run the one-time setup, even if start is repeated or
     * concurrent.
     */
    private val startedFlag = AtomicBoolean(false)

    /**
     * 启动追踪：仅在主进程且已同意隐私协议时生效。
     * launch_id、设备标识与登录回调只在首次成功启动时写入 / 注册一次。
     */
    fun start() {
        if (!ProcessUtils.isMainProcess()) return
        // Returns before any config is built, so tracing stays off until a later start passes this
        // check.
        if (!PrivacyState.hasUsedBefore()) {
            AppLogger.i("OTelBootstrap", "skip: privacy not agreed")
            return
        }
        val enabled = UserLogicPrefs.isTraceEnabled()
        // Online selects the production gateway, PROD environment and auth headers; otherwise the
        // sandbox endpoint with no headers.
        val isOnline = Hosts.isOnline()

        val cfg = TelemetryConfig(
            enabled = enabled,
            endpoint = Hosts.atOrigin(if (isOnline) "https://svc.example/trace-gw/v1/traces" else "http://10.45.114.39:8318/v1/traces"),
            serviceVersion = "1.17.0.10",
            environment = if (isOnline) LibOTelEnvironment.PROD else LibOTelEnvironment.SANDBOX,
            appVersion = "1.17.0.10",
            distributionSource = BlsReporter.distributionSource,
            // 只有线上网关需要鉴权头，其它环境不挂
            headersProvider = if (isOnline) this::traceGatewayHeaders else null,
            skipStateInit = false,
        )
        OtelTracing.start(cfg)
        // Activation is checked after start rather than assumed, so the one-time setup runs only
        // once tracing is live.
        if (OtelTracing.isActive()) {
            // 一次性资源只写一次
            if (startedFlag.compareAndSet(false, true)) {
                OtelTracing.setLaunchId(UUID.randomUUID().toString())
                OtelTracing.updateIdentity(
                    deviceId = DeviceIdUtil.getPrefixedCuid(DuMateApplication.getContext()),
                )
                // 登录信息就绪后补写用户身份
                LoginManager.refreshUserInfo { onLoginRefresh() }
            }
        }
    }

    /**
     * 登录回调：写入当前用户身份。
     */
    private fun onLoginRefresh() {
        // Passes only the user identity; the device id is written separately in start.
        OtelTracing.updateIdentity(
            identity = LoginManager.currentIdentity(),
        )
    }

    /**
     * 设置开关切换入口：更新上报开关，打开且追踪尚未启动时补一次 [start]。
     */
    fun setTracingEnabled(enabled: Boolean) {
        if (!ProcessUtils.isMainProcess()) return
        // The reporting flag is updated even when tracing is already active; passing false never
        // calls start.
        OtelTracing.setReportingEnabled(enabled)
        // Calling start again rebuilds the config from prefs, while startedFlag keeps the one-time
        // setup from repeating.
        if (enabled && !OtelTracing.isActive()) {
            start()
        }
    }

    /**
     * 应用退到后台时强制 flush 一次。
     */
    fun onBackground() {
        // Unlike the other entry points, this has no main-process check.
        OtelTracing.flush("background")
    }

    /**
     * 构造链路网关 Authorization 请求头。
     * token 为空时返回空 map。
     *
     * 企业用户（[LoginManager.isEnterpriseUser]）额外带 `X-Dumate-Prd-Source: enterprise`。
     */
    private fun traceGatewayHeaders(): Map<String, String> {
        val token = AuthTokenStore.getToken()
        // Returns an empty map rather than failing, so the batch is sent without auth, which the
        // log expects to get a 401.
        if (token.isEmpty()) {
            AppLogger.i("OTelBootstrap", "trace gateway headers: token empty, batch will 401")
            return emptyMap()
        }
        return buildMap {
            put("Authorization", "Bearer $token")
            // Checked on each call of this provider, so a change of account affects the next
            // header build.
            if (LoginManager.isEnterpriseUser()) {
                put("X-Dumate-Prd-Source", "enterprise")
            }
        }
    }
}
