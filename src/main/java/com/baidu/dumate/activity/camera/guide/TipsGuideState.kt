/*
 * Immutable snapshot of the tips guide; change it by copying.
 */
package com.baidu.dumate.activity.camera.guide

/** Tips 引导的状态。 */
data class TipsGuideState(
    val visible: Boolean = false,
    val title: String = "",
    val demos: List<RecognitionDemo> = emptyList(),
    val focusedIndex: Int = 0,
    val picking: Boolean = false,
) {
    /**
     * Null when focusedIndex is negative, past the end, or demos is empty.
     */
    val focusedDemo: RecognitionDemo? get() = demos.getOrNull(focusedIndex)
}
