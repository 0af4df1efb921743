package com.baidu.dumate.activity.camera.guide

/** What the tips guide's screen asks of [TipsGuideViewModel]. */
sealed interface TipsGuideIntent {
    data class ShowIntent(val title: String, val demos: List<RecognitionDemo>) : TipsGuideIntent

    data class FocusIndexIntent(val index: Int) : TipsGuideIntent

    data object PickCurrentIntent : TipsGuideIntent

    data object PickFailedIntent : TipsGuideIntent

    data object DismissIntent : TipsGuideIntent
}

/** One-off effects of [TipsGuideViewModel] for the camera screen. */
sealed interface TipsGuideEffect {
    data class Launch(val demo: RecognitionDemo) : TipsGuideEffect

    data object Dismissed : TipsGuideEffect
}
