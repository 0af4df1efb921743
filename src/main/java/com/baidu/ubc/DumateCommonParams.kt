/*
 * Provides common request parameters. The from and cfrom values are read from TnConfigProvider
 * once, on first access, and cached. The device id is the CUID taken from the app context. Every
 * other getter returns null, and URLs pass through unchanged.
 */
package com.baidu.ubc

import com.baidu.common.param.ICommonParamContext
import com.baidu.dumate.util.TnConfigProvider
import com.baidu.searchbox.common.runtime.AppRuntime
import device.DeviceInfo

class DumateCommonParams : ICommonParamContext {
    /**
     * The lazy delegate is synchronized by default, so the config is read only once even when
     * threads race.
     */
    val fromValue by lazy { TnConfigProvider.instance.getConfig() }
    val cfromValue by lazy { TnConfigProvider.instance.readRawConfig() }
    override fun getFrom(): String = fromValue

    override fun getCfrom(): String = cfromValue

    override fun processUrlExternal(url: String, flag: Boolean): String = url

    override fun getSchemeHeader(): String? = null

    override fun getBDVCInfo(): String? = null

    override fun getZid(): String? = null

    override fun getC3Aid(): String? = null

    override fun getDeviceId(): String? {
        val context = AppRuntime.getAppContext()
        return DeviceInfo.getCuid(context)
    }

    override fun getSid(): String? = null
}
