/*
 * Supplies the payment SDK with host data when it asks for it. Each getter reads the login module
 * or the device-id utility at call time, so the values match whoever is logged in at that moment.
 * The BDTLS and external-ability getters build a new no-op object on every call, so no state is
 * shared between them.
 */
package app.pay

import android.content.Context
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.poly.http.Callback
import com.baidu.poly.http.net.PolyRequestConfig
import com.baidu.poly.http.net.callback.StringCallBack
import com.baidu.poly.runtime.i.BdtlsAbility
import com.baidu.poly.runtime.i.IPolyAppAbility
import com.baidu.poly.runtime.i.IPolyExternalAbility

/**
 * 收银台宿主能力桥接：
 * - getBduss() -> 当前登录用户的 bduss
 * - getCuid() -> 设备 cuid
 * - getSofireZid() -> 登录模块提供的 zid
 * BDTLS 能力与外部能力均为空实现。
 */
class PolyAppAbilityImpl : IPolyAppAbility {

    override fun getBduss(): String = LoginManager.getBduss()

    /**
     * Uses the application context rather than a caller's context, so it works from any call site.
     */
    override fun getCuid(): String = DeviceIdUtil.getCuid(DuMateApplication.appContext)

    override fun getBdtlsAbility(): BdtlsAbility = NoopBdtlsAbility()

    override fun getPolyExternalAbility(): IPolyExternalAbility = NoopExternalAbility()

    /**
     * The argument is not used; every call returns the login module's current zid.
     */
    override fun getSofireZid(i: Int): String = LoginManager.getZid()

    /**
     * BDTLS 能力空实现：isBdtlsAviable 返回 false，请求不做任何处理。
     */
    private class NoopBdtlsAbility : BdtlsAbility {
        override fun isBdtlsAviable(): Boolean = false
        override fun doBdtlsRequest(config: PolyRequestConfig?, back: StringCallBack?) = Unit
    }

    /**
     * 外部能力空实现：全部返回默认值。
     */
    private class NoopExternalAbility : IPolyExternalAbility {
        /**
         * Always reports the permission as not granted, whatever action or scene is asked about.
         */
        override fun getScenePermissionState(action: String?, scene: String?): Boolean = false
        override fun getYmgToken(context: Context?): String = ""
        override fun getSToken(apis: List<String?>?, callback: Callback<*>?) = Unit
    }
}
