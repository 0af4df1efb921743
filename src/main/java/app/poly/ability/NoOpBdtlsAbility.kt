package app.poly.ability

import com.baidu.poly.http.net.PolyRequestConfig
import com.baidu.poly.http.net.callback.StringCallBack
import com.baidu.poly.runtime.i.BdtlsAbility

/** BDTLS is not supported: requests are ignored and the ability reports itself unavailable. */
class NoOpBdtlsAbility: BdtlsAbility {
    /**
     * The callback is never invoked, so a caller waiting on it gets no response.
     */
    override fun doBdtlsRequest(requestConfig: PolyRequestConfig, callBack: StringCallBack) {

    }

    override fun isBdtlsAviable(): Boolean {
        return false
    }
}
