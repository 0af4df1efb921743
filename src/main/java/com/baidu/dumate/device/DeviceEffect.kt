/*
 * Two one-shot device effects: show a toast message, or copy text.
 */
package com.baidu.dumate.device

/** 一次性副作用（不持久化进 State） */
internal sealed class DeviceEffect {
    data class ShowToast(val message: String) : DeviceEffect()
    data class CopyText(val text: String) : DeviceEffect()
}
