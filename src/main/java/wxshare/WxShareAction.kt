/*
 * Wraps a WeChat send-message request so it can travel as ShareContent.
 */
package wxshare

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import app.share.wechat.ShareContent

class WxShareAction(val req: SendMessageToWX.Req) : ShareContent()
