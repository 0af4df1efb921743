package app.share.item

/**
 * 分享内容基类
 */
open class ShareBase
