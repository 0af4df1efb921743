/*
 * Renders the device management screen with Compose inside a fragment and drives it from
 * DeviceManagementViewModel's state flow. A one-time LaunchedEffect logs the display and sends two
 * startup events. It then collects the view model's effects, writing copy effects to the clipboard
 * and showing toast effects as toasts. Back finishes the host activity, while copy logs an event
 * and sends a refresh request.
 */
package com.baidu.dumate.device

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.UbcLogger

/**
 * 设备管理主体 UI Fragment。使用 Jetpack Compose 渲染页面，通过 ViewModel 管理状态。
 */
class DeviceManagementFragment : Fragment() {

    /**
     * The view model is scoped to this fragment and looked up on first use inside composition, so
     * the same instance and its state survive configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[DeviceManagementViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view tree lifecycle that the fragment's view
            // is attached to, not to the fragment object itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val state by viewModel.state.collectAsState()
                // 上报展示、派发初始事件，并消费一次性事件
                LaunchedEffect(Unit) {
                    UbcLogger.reportDeviceManagementDisplay()
                    viewModel.handleScreenEvent(DeviceScreenEvent.DismissRequested)
                    viewModel.handleScreenEvent(DeviceScreenEvent.RetryRequested)
                    // collect suspends here until the stream ends or the composition is disposed,
                    // so the display report and startup events must come before it.
                    viewModel.events.collect { effect ->
                        when (effect) {
                            is DeviceEffect.CopyText -> {
                                val clipboard =
                                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // The same string serves as both the clip label and the copied
                                // content.
                                clipboard.setPrimaryClip(ClipData.newPlainText(effect.text, effect.text))
                            }

                            is DeviceEffect.ShowToast -> {
                                ToastUtils.showText(effect.message)
                            }
                        }
                    }
                }

                DeviceManagementScreen(
                    uiState = state,
                    onBackClick = { activity?.finish() },
                    onCopyClick = {
                        UbcLogger.reportCopyDesktopDownloadLink()
                        viewModel.handleScreenEvent(DeviceScreenEvent.RefreshRequested)
                    }
                )
            }
        }
    }

}
