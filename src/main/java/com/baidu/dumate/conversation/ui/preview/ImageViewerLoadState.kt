/*
 * Lists the three load phases a preview can be in: loading, success, error.
 */
package com.baidu.dumate.conversation.ui.preview

/**
 * 预览器的加载态定义。
 */
enum class ImageViewerLoadState {
    Loading,
    Success,
    Error,
}
