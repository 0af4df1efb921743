package app.share.item

/**
 * 图片分享内容
 */
class ImageShareItem : ShareBase() {

}
