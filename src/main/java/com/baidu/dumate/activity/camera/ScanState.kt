package com.baidu.dumate.activity.camera

/**
 * The segmentation state of a solve review: not started, running, or the question boxes found in
 * an image of imageWidth by imageHeight.
 */
sealed interface ScanState {
    data object NoneState : ScanState

    data object LoadingState : ScanState

    /** activeQid is the highlighted box; singleQid the box SINGLE mode uploads. */
    data class SuccessState(
        val selections: List<QuestionSelection>,
        val imageWidth: Int,
        val imageHeight: Int,
        val activeQid: Int? = null,
        val singleQid: Int? = null,
        val displayWidth: Int = 0,
        val requestId: String? = null,
    ) : ScanState
}
