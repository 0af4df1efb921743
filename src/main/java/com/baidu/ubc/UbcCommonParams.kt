/*
 * Builds the JSON object of common fields attached to each event. It pulls tracking config, app
 * version, login and enterprise state, install and device ids, session id and hardware info, then
 * merges in caller-supplied extras. The app version is looked up once and cached.
 */
package com.baidu.ubc

import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.dumate.util.TnConfigProvider
import com.baidu.tzeditor.base.utils.AppLogger
import device.DeviceInfo
import iid.IidProvider
import org.json.JSONObject

object UbcCommonParams {
    /**
     * 公共头部的上报.
     */
    @JvmStatic
    @JvmOverloads
    fun buildCommonExt(ext: JSONObject? = null): JSONObject {
        // Any exception stops filling partway through, and the partly built object is still
        // returned after logging.
        val util = JSONObject()
        val context = DuMateApplication.appContext
        try {
            val loginManager = LoginManager
            // Logged in is 1 only when both login checks pass. For example, isLoggedIn true with
            // hasAnyLogin false gives 0, and the account and user ids below then become empty
            // strings.
            val loginStatus = if (loginManager.isLoggedIn() && loginManager.hasAnyLogin()) 1 else 0

            util.put("track", TnConfigProvider.readRawConfig())
            util.put("app_version", appVersion)
            util.put("device_type", "android")
            util.put("if_login", loginStatus)
            util.put("iid", IidProvider.getInstance(context).getIid())
            util.put("device_id", DeviceIdUtil.getPrefixedCuid(context))
            util.put("bce_account_id", if (loginStatus == 1) (loginManager.getAccountId() ?: "") else "")
            util.put("user_id", if (loginStatus == 1) (loginManager.getUserId() ?: "") else "")
            val isEnterprise = loginManager.isEnterpriseLoggedIn()
            util.put("main_site", if (isEnterprise) "enterprise" else "person")
            // When the user is not an enterprise user, the tenant name and tenant id are empty
            // strings rather than absent.
            util.put("enterprise", if (isEnterprise) EnterpriseSession.getTenantName() else "")
            util.put("tenant_id", if (isEnterprise) EnterpriseSession.getTenantId() else "")

            util.put("sid", UserLogicPrefs.getSid())
            util.put("brand", DeviceInfo.getManufacturer())
            util.put("brand_version", DeviceInfo.getModel())
            util.put("device_version", DeviceInfo.getOsVersion())
            // Extras are copied last, so an ext key such as "sid" overwrites the common value of
            // the same name.
            if (ext != null) {
                val keys = ext.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    util.put(key, ext[key])
                }
            }
        } catch (e: Exception) {
            AppLogger.error("DumateUBCCommon", "buildCommonExt error: " + e.message)
        }
        return util
    }

    val appVersion: String
        get() = appVersionLazy

    /**
     * Falls back to a fixed version string when the package lookup throws or versionName is null.
     */
    private val appVersionLazy: String by lazy {
        runCatching {
            val context = DuMateApplication.appContext
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: "1.17.0.10"
    }
}
