/*
 * Holds the cloud browser settings screen's keep-login, loading, updating and clearing flags.
 */
package com.baidu.dumate.activity

data class CloudBrowserSettingsUiState(
    val keepLoginEnabled: Boolean = true,
    val isLoadingSetting: Boolean = false,
    val isKeepLoginUpdating: Boolean = false,
    val isClearingBrowserData: Boolean = false
)
