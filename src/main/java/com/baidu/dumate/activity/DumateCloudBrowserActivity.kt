/*
 * Shows the cloud browser settings screen in Compose, backed by a view model that holds UI state
 * and emits one-shot effects. On creation it makes the status bar transparent and reports the
 * display. It then renders CloudBrowserScreen from the collected state and turns the screen's
 * clicks into UiAction intents on the view model.
 */
package com.baidu.dumate.activity

import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager

/**
 * 云浏览器设置界面
 */
class DumateCloudBrowserActivity : DuMateBaseActivity() {
    /**
     * Obtained through viewModels(), so the same instance survives configuration changes while
     * this activity lives.
     */
    private val viewModel: CloudBrowserSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置状态栏颜色
        window.statusBarColor = Color.TRANSPARENT

        // UBC 上报
        DumateUbcManager.reportCloudBrowserDisplay()

        setContent {
            val uiState by viewModel.uiState.collectAsState()

            // The Unit key runs this block once for as long as the composition stays. It sends a
            // refresh first, then collect suspends indefinitely, showing each ShowMessage effect
            // as a toast.
            LaunchedEffect(Unit) {
                viewModel.handleIntent(UiAction.Refresh)

                viewModel.eventFlow.collect { effect ->
                    when (effect) {
                        is UiEffect.ShowMessage -> {
                            ToastUtils.show(effect.message)
                        }
                    }
                }
            }

            CloudBrowserScreen(
                uiState = uiState,
                onBackClick = { finish() },
                onKeepLoginClick = { viewModel.handleIntent(UiAction.Toggle) },
                onClearBrowserDataClick = {
                    viewModel.handleIntent(UiAction.ClearCache)
                }
            )
        }
    }
}
