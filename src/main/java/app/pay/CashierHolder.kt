/*
 * Holds one payment cashier and turns a trade token plus panel and channel choices into a cashier
 * payment call. The cashier's status code is mapped onto a PayListener. initCashier runs from the
 * object's init block, so cashier is set before pay2 can use it. The build reads the host
 * environment and the application context, so both must be ready when CashierHolder is first
 * touched.
 */
package app.pay

import android.content.Context
import android.os.Bundle
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.request.Hosts
import com.baidu.poly.Cashier
import com.baidu.poly.wallet.paychannel.ChannelAuth
import com.baidu.poly.wallet.paychannel.ChannelPay
import com.baidu.poly.wallet.paychannel.WechatSignAutoRenew
import org.json.JSONObject

/**
 * 收银台单例：持有 [Cashier] 实例并提供 [pay2] 支付入口。
 */
object CashierHolder {

    /**
     * 收银台实例，在 init 中由 [initCashier] 构造。
     */
    lateinit var cashier: Cashier

    init {
        initCashier()
    }

    /**
     * Public, so it can be called again to replace the instance. The environment is read only at
     * build time, so a later change in Hosts online state takes effect only after another call.
     */
    fun initCashier() {
        cashier = Cashier.Builder()
            // env：线上环境传 1，否则传 2
            .env(if (Hosts.isOnline()) 1 else 2)
            // 使用应用级 Context
            .context(DuMateApplication.appContext)
            // 关闭 SDK 调试模式
            .debug(false)
            // 宿主能力桥接
            .polyAppAbility(PolyAppAbilityImpl())
            .build()
    }

    fun pay2(
        context: Context,
        tradeToken: String,
        panelType: String,
        chosenChannel: String,
        listener: PayListener
    ) {
        cashier.pay(
            context,
            // 支付参数用 Bundle 传递：tradeToken / panelType / chosenChannel / nativeAppId=dumate
            Bundle().apply {
                putString("tradeToken", tradeToken)
                putString("panelType", panelType)
                putString("chosenChannel", chosenChannel)
                // nativeAppId is fixed, and only the other three keys vary per call.
                putString("nativeAppId", "dumate")
            },
            // 支付通道插件：支付 / 授权 / 微信自动续费
            ChannelPay(),
            ChannelAuth(),
            WechatSignAutoRenew(),
            null,
            // 支付结果回调：statusCode 0 = 成功，2 = 取消，其它 = 失败（payDesc 为描述）
            object : Cashier.PayResultListener() {
                // payResult is not forwarded, so only statusCode and payDesc reach the listener.
                override fun onResult(statusCode: Int, payDesc: String, payResult: JSONObject) {
                    // Any code other than 0 or 2, for example 1 or -1, goes to onFailure with
                    // payDesc.
                    when (statusCode) {
                        0 -> listener.onSuccess()
                        2 -> listener.onCancel()
                        else -> listener.onFailure(payDesc)
                    }
                }
            }
        )
    }
}
