package app.share.wechat

import android.graphics.Bitmap

open class ShareContent {

    /**
     * Default 1 and any value not listed are sent as text.
     */
    var type = 1 // 类型：2 图片，3 网址，4 视频，其余为文本
    var title: String?     = null // 标题：图文分享，文本分享时也作正文
    var description: String? = null   // 描述：图文分享
    var url: String? = null       // 链接：网址分享；视频分享时为文件路径
    var thumbnail: Bitmap? = null // 缩略图：图片、网址分享
}
