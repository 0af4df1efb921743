package com.baidu.dumate.conversation.data.welcome

/**
 * 胶囊行为
 */
enum class CapsuleAction {
    /** 填充 prompt 到输入框 */
    FILL_PROMPT,

    /** 展开子胶囊 */
    EXPAND,

    /** 拍照识题 */
    PHOTO_SOLVE,

    /** 未知行为 */
    UNKNOWN
}
