package app.share.item

/**
 * 文本分享内容
 */
class TextShareItem : ShareBase() {

}
