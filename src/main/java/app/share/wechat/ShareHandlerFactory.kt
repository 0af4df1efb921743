/*
 * Maps a target type to a share handler: types 1 and 2 both get a WxShareHandler, and any other
 * type gets null.
 */
package app.share.wechat

import wxshare.WxShareHandler

object ShareHandlerFactory {
    // type：1 会话，2 朋友圈
    fun createHandler(type: Int): ShareCallback? {
        return when (type) {
            1, 2 -> WxShareHandler()
            else -> null
        }
    }
}
