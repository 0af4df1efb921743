package com.baidu.dumate.activity

/** What the cloud-browser settings screen asks of [CloudBrowserSettingsViewModel]. */
sealed class UiAction {
    object Refresh : UiAction()
    object Toggle : UiAction()
    object ClearCache : UiAction()
}

/** One-off effects the view model sends to the screen. */
sealed class UiEffect {
    data class ShowMessage(val message: String) : UiEffect()
}
