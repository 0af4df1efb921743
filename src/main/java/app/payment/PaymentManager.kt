/*
 * Holds a single payment cashier instance and reports payment failures. The cashier is built once,
 * when the object is first accessed, and is stored in a lateinit field that callers use directly.
 * The failure report groups the chosen channel into one of three categories, then sends it with
 * the raw status data to the error reporter.
 */
package app.payment

import app.poly.ability.PolyAppAbilityImpl
import app.report.ErrorReporter
import com.baidu.dumate.DuMateApplication
import com.baidu.poly.Cashier
import com.baidu.tzeditor.base.utils.AppContextHolder
import org.json.JSONObject

object PaymentManager {
    /**
     * Assigned in init, so it is set before any caller outside the object can read it.
     */
    lateinit var cashier: Cashier

    init {
        initCashier()
    }

    /**
     * Public, so calling it again replaces the cashier with a new instance.
     */
    fun initCashier() {
        cashier = Cashier.Builder()
            .env(1)
            .context(AppContextHolder.getInstance().applicationContext)
            .debug(false)
            .polyAppAbility(PolyAppAbilityImpl())
            .build()
    }

    /**
     * 支付流程拉起 / 失败时，把渠道、原始 payDesc、payResult 一并上报。
     *
     * @param chosenChannel  用户选择的支付渠道
     * @param statusCode     支付状态码
     * @param payDesc        payDesc 原始字符串
     * @param payResult      payResult（JSONObject）
     * @param tradeToken     本次订单 token
     */
    fun reportPaymentFailure(
        chosenChannel: String?,
        statusCode: Int,
        payDesc: String?,
        payResult: JSONObject?,
        tradeToken: String?,
    ) {
        // 按渠道归类
        val channelKey = chosenChannel.orEmpty().lowercase()
        // The match is case-insensitive, and the wechat checks run first. For example, "WXPay"
        // becomes "wxpay" and maps to "wechat", and a null channel becomes "" and maps to "other".
        val category = when {
            channelKey.contains("wechat") || channelKey.contains("weixin") || channelKey.contains("wx") -> "wechat"
            channelKey.contains("alipay") -> "alipay"
            else -> "other"
        }
        // Null strings are sent as "". The serialized pay result is cut to its first 1024
        // characters to bound the report size.
        ErrorReporter.reportWithExtras(
            DuMateApplication.getApp(),
            "app.subscribe",
            "in_app_purchase",
            "支付失败：$category 拉起 / 支付失败",
            mapOf(
                "vendor" to category,
                "chosen_channel" to (chosenChannel ?: ""),
                "status_code" to statusCode,
                "pay_desc" to (payDesc ?: ""),
                "trade_token" to (tradeToken ?: ""),
                "pay_result" to (payResult?.toString() ?: "").take(1024),
            ),
        )
    }
}
