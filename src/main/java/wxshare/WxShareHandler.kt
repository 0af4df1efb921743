/*
 * Sends a WxShareAction request through WxApiHolder, stamped with this handler's transaction. If
 * the send is accepted, it registers the listener under that transaction; any other content or a
 * failed send reports error code 2.
 */
package wxshare

import app.share.wechat.ShareCallback
import app.share.wechat.ShareContent
import app.share.wechat.ShareListener

class WxShareHandler : ShareCallback {
    /**
     * Set once from the clock, so every share through one handler reuses this id and replaces its
     * earlier listener.
     */
    private val transaction: String = System.currentTimeMillis().toString()

    override fun share(content: ShareContent, listener: ShareListener) {
        val wx = content as? WxShareAction
        if (wx == null) {
            listener?.onError(2)
            return
        }
        wx.req.transaction = transaction
        val api = WxApiHolder.getApi()
        if (api?.sendReq(wx.req) == true) {
            listener?.let { WxApiHolder.register(transaction, it) }
        } else {
            listener?.onError(2)
        }
    }
}
