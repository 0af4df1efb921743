/*
 * Lazily creates and registers the WeChat API on the first getApi or isInstalled call. It also
 * keeps share listeners keyed by transaction until unregister removes and returns them.
 */
package wxshare

import com.baidu.searchbox.common.runtime.AppRuntime
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.share.wechat.ShareListener

/**
 * 微信 OpenSdk 的持有者。
 *
 * 单例持有 [IWXAPI]，并按 transaction → listener 映射保存待回调的 [ShareListener]。
 */
object WxApiHolder {
    private var api: IWXAPI? = null
    private val listeners = HashMap<String, ShareListener>()

    fun getApi(): IWXAPI? {
        ensureRegistered()
        return api
    }

    fun isInstalled(): Boolean {
        return getApi()?.isWXAppInstalled ?: false
    }

    private fun ensureRegistered() {
        // Once created, the instance is reused; if creation yields null, the next call tries
        // again.
        if (api != null) return
        val context = AppRuntime.getAppContext()
        api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER", false)
        api?.registerApp("WECHAT_APP_ID_PLACEHOLDER")
    }

    fun register(transaction: String, listener: ShareListener) {
        // A repeated transaction replaces the earlier listener.
        listeners[transaction] = listener
    }

    fun unregister(transaction: String): ShareListener? {
        return listeners.remove(transaction)
    }
}
