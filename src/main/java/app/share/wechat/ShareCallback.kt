/*
 * A share channel sends the given content and reports the outcome to the listener.
 */
package app.share.wechat

interface ShareCallback {

    fun share(shareContent: ShareContent, listener: ShareListener)
}
