/*
 * Answers the web page's `appInfo` bridge calls by building one JSON object of app, device,
 * account, screen, locale, theme and service-host details, then resolving the callback with it.
 * Each call reads everything fresh from the package manager, `Build`, the login and enterprise
 * session stores, display metrics and `Hosts`. The only cached value is the distribution source,
 * which is read lazily once per handler instance. Any other method name gets a failure callback.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.R
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.dumate.util.NavigationBarUtils
import com.baidu.dumate.util.ScreenUtils
import com.baidu.dumate.util.TnConfigProvider
import com.baidu.tzeditor.base.utils.AppLogger
import useragent.UserAgentProvider
import org.json.JSONObject
import java.util.Locale

/**
 * 应用信息桥接插件（`appInfo` namespace）。
 *
 * - `getInfo` / `getAppInfo`：提供应用版本、Bundle ID、设备 ID、屏幕尺寸等信息。
 */
class AppInfoHandler(
    private val activity: Activity
) : BridgePlugin {

    override val name: String = "appInfo"

    /**
     * Both method names return the same payload. It is rebuilt on every call, so login state,
     * theme and orientation reflect the moment of the call.
     */
    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "getInfo", "getAppInfo" -> {
                val info = JSONObject()
                info.put("appName", activity.getString(R.string.app_name))
                try {
                    // If the package lookup throws, the `version` and `build` keys are simply left
                    // out and the call still succeeds. `longVersionCode` requires API 28.
                    val pi = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    info.put("version", pi.versionName)
                    info.put("build", pi.longVersionCode.toString())
                } catch (_: Exception) {}
                info.put("bundleId", activity.packageName)
                info.put("cuid", DeviceIdUtil.getCuid(activity))
                info.put("os", "Android")
                info.put("userAgent", UserAgentProvider.getUserAgent())
                info.put("systemVersion", "Android ${Build.VERSION.RELEASE}")
                info.put("deviceModel", Build.MODEL)

                // 百度云账号
                info.put("bceAccountId", LoginManager.getBceAccountId() ?: "")
                // The `?: ""` fallback keeps these two keys present as empty strings when no cloud
                // account is available.
                info.put("bceUserId", LoginManager.getBceUserId() ?: "")
                info.put("passportId", LoginManager.getPassportId())
                info.put("zid", LoginManager.getZid())
                info.put("sid", UserLogicPrefs.getSid())
                // 企业账号：仅企业登录时写入以下字段，前端通过 isEnterprise 判断即可
                info.put("isEnterprise", EnterpriseSession.isLoggedIn())
                // Enterprise keys exist only while the enterprise session is logged in, so
                // consumers should check `isEnterprise` before reading them.
                if (EnterpriseSession.isLoggedIn()) {
                    info.put("domain", EnterpriseSession.getDomain())
                    info.put("enterpriseUserId", EnterpriseSession.getUserId())
                    info.put("enterpriseDisplayName", EnterpriseSession.getDisplayTitle())
                    info.put("enterpriseTenantId", EnterpriseSession.getTenantId())
                }

                // `getRealMetrics` reports the full physical display in its current rotation,
                // including system bars. These sizes can therefore be larger than the app window.
                val dm = DisplayMetrics()
                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.getRealMetrics(dm)
                info.put("screenWidth", dm.widthPixels)
                info.put("screenHeight", dm.heightPixels)
                val top = ScreenUtils.getStatusBarHeight(activity.resources)
                info.put("statusBarHeight", top)
                // The top inset is the status bar height, so `statusBarHeight` and `safeAreaTop`
                // always carry the same number. The bottom inset comes from the navigation bar
                // height.
                info.put("safeAreaTop", top)
                info.put("safeAreaBottom", NavigationBarUtils.getNavigationBarHeight(activity.resources))
                // Gives a BCP 47 tag such as "zh-CN" or "en-US".
                info.put("language", Locale.getDefault().toLanguageTag())
                // Only the night bits of `uiMode` are kept. `UI_MODE_NIGHT_YES` yields "dark",
                // while both `NO` and `UNDEFINED` yield "light".
                info.put("theme", if ((activity.resources.configuration.uiMode and
                            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) "dark" else "light")

                // 各服务地址
                val hosts = JSONObject()
                // The keys in the nested `hosts` object do not match the `ApiType` names; for
                // example, `remoteFrontEnd` is resolved from `BCE`.
                hosts.put("consoleProxy", Hosts.resolveBaseUrl(Hosts.ApiType.CONSOLE))
                hosts.put("dispatch", Hosts.resolveBaseUrl(Hosts.ApiType.DISPATCH))
                hosts.put("remoteFrontEnd", Hosts.resolveBaseUrl(Hosts.ApiType.BCE))
                info.put("hosts", hosts)
                // This uses the application instance rather than the activity, and falls back to
                // an empty string when no prefixed id is returned.
                info.put("deviceId", DeviceIdUtil.getPrefixedCuid(DuMateApplication.instance) ?: "")
                info.put("dumateAppDistributionSource", getDistributionSource())
                info.put("manufacturer", Build.MANUFACTURER)
                // Only the method name is logged, never the payload with its account fields.
                AppLogger.info("appInfo info: $method resolved")
                bridge.resolveCallback(callbackId, info)
            }
            else -> {
                // Unknown methods use `sendCallback` with `success=false` rather than
                // `resolveCallback`.
                bridge.sendCallback(callbackId, JSONObject().put("success", false)
                    .put("error", "unknown method: $method"))
            }
        }
    }

    /**
     * Kotlin's default `lazy` is synchronized. The raw config is read on the first
     * `getDistributionSource` call and reused afterwards. If the read throws, the next access
     * retries it.
     */
    private val distributionSourceLazy = lazy { TnConfigProvider.readRawConfig() }

    fun getDistributionSource(): String {
        return distributionSourceLazy.value
    }
}
