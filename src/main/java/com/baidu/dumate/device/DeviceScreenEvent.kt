/*
 * Three user events for the device management screen: refresh, dismiss, retry.
 */
package com.baidu.dumate.device

/** 设备管理事件 */
internal sealed class DeviceScreenEvent {
    object RefreshRequested : DeviceScreenEvent()

    object DismissRequested : DeviceScreenEvent()

    object RetryRequested : DeviceScreenEvent()
}
