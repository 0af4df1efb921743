/*
 * Shares a web link to WeChat: the content is turned into a request and a handler by two factories
 * keyed by the same Scene.type, and the handler's outcome reaches the optional callback as a
 * Boolean. If either factory returns null, false is reported at once and nothing is sent.
 */
package com.baidu.dumate.share

import app.share.wechat.ShareContent
import app.share.wechat.ShareHandlerFactory
import app.share.wechat.ShareListener
import app.share.wechat.WeChatMessageFactory
import wxshare.WxApiHolder

/**
 * 把网页链接分享到微信会话或朋友圈（经 WeChat OpenSDK）。
 */
object WeChatShareService {

    /** 分享目标；type 即 ShareHandlerFactory / WeChatMessageFactory 的 1 会话、2 朋友圈。 */
    enum class Scene(val type: Int) {
        SESSION(1),
        TIMELINE(2)
    }

    fun isWeChatInstalled(): Boolean = WxApiHolder.isInstalled()

    /** 以网址消息分享；[callback] 收到微信回调的成败，请求发不出时立即收到 false。 */
    fun shareToWeChat(
        title: String,
        description: String,
        url: String,
        scene: Scene,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val content = ShareContent().apply {
            type = 3
            this.title = title
            this.description = description
            this.url = url
        }
        // Both factories get the same scene.type, so the request and handler target one scene.
        val request = WeChatMessageFactory.createRequest(scene.type, content)
        val handler = ShareHandlerFactory.createHandler(scene.type)
        if (request == null || handler == null) {
            callback?.invoke(false)
            return
        }
        handler.share(request, object : ShareListener {
            override fun onSuccess() {
                callback?.invoke(true)
            }

            // The error code is dropped, so callers only see false and cannot tell failure kinds
            // apart.
            override fun onError(errorCode: Int) {
                callback?.invoke(false)
            }
        })
    }
}
