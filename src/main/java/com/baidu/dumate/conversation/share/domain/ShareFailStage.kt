/*
 * Enumerates the stages at which share link creation can fail, each paired with its string form.
 */
package com.baidu.dumate.conversation.share.domain

/** 失败阶段分类，[wire] 为对应的字符串值。 */
enum class ShareFailStage(val wire: String) {
    LOCAL_INVALID_SELECTION("local_invalid_selection"),
    FETCH_MESSAGES("fetch_messages"),
    BUILD_SNAPSHOT("build_snapshot"),
    UPLOAD_BOS("upload_bos"),
    CREATE_API("create_api"),
    UNKNOWN("unknown")
}
