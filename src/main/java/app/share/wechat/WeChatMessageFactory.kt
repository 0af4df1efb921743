/*
 * Turns a ShareContent into a WeChat SDK send request. createRequest checks its input, then wraps
 * the result of buildRequest in a WxShareAction. buildRequest picks the scene from the target type
 * and the media object from the content type.
 */
package app.share.wechat

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import wxshare.WxShareAction

object WeChatMessageFactory {
    // type：1 会话，2 朋友圈
    fun createRequest(type: Int, shareContent: ShareContent?): ShareContent? {
        // Null content, or a type other than 1 (chat) or 2 (timeline), gives null instead of a
        // request.
        if (shareContent == null || (type != 1 && type != 2)) {
            return null
        }
        val request = buildRequest(type, shareContent)
        return WxShareAction(request)
    }

    fun buildRequest(type: Int, shareContent: ShareContent): SendMessageToWX.Req {
        return SendMessageToWX.Req().apply {
            // Only type 2 selects the timeline, so a direct call to buildRequest with type 5 still
            // sends to a chat.
            scene = if (type == 2) {
                SendMessageToWX.Req.WXSceneTimeline
            } else {
                SendMessageToWX.Req.WXSceneSession
            }
            message = WXMediaMessage().apply {
                title = shareContent.title
                description = shareContent.description
                // For example, content type 3 with a url gives a webpage object, and content type
                // 7 falls through to text.
                mediaObject = when (shareContent.type) {
                    // 图片
                    2 -> WXImageObject(shareContent.thumbnail)
                    // 视频
                    4 -> WXVideoFileObject().apply {
                        filePath = shareContent.url
                    }
                    // 网址
                    3 -> {
                        // Only webpage shares attach the thumbnail to the message; image shares
                        // pass it in as the image data instead.
                        shareContent.thumbnail?.let { setThumbImage(it) }
                        WXWebpageObject().apply {
                            webpageUrl = shareContent.url
                        }
                    }
                    else -> WXTextObject().apply {
                        // Text shares send the title as the body, and the description is still set
                        // on the message.
                        text = shareContent.title
                    }
                }
            }
        }
    }
}
