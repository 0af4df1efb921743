/*
 * Callbacks for one payment's three possible outcomes.
 */
package app.pay

/**
 * 支付结果回调。
 */
interface PayListener {
    fun onSuccess()
    fun onCancel()
    fun onFailure(payDesc: String?)
}
