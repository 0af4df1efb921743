/*
 * Names the four actions that can be triggered while sharing is loading.
 */
package com.baidu.dumate.conversation.share.model

/** loading 状态下可触发的操作类型。 */
enum class ShareLoadingAction {
    COPY_LINK,
    MORE,
    WECHAT,
    TIMELINE,
}
