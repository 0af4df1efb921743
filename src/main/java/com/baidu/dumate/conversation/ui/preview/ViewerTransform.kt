package com.baidu.dumate.conversation.ui.preview

/** 查看器的缩放与偏移快照。 */
internal data class ViewerTransform(
    val scale: Float,
    val offsetX: Float,
    val offsetY: Float
)
