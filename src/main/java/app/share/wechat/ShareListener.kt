/*
 * Receives the outcome of one share attempt, either success or failure with an error code.
 */
package app.share.wechat

interface ShareListener {
    fun onSuccess()
    fun onError(errorCode: Int)
}
