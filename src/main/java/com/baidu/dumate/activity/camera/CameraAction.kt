/*
 * Sealed set of camera actions: show hint text, delete, or nothing.
 */
package com.baidu.dumate.activity.camera

sealed interface CameraAction {
    data class Hint(val text: String) : CameraAction
    data object Delete : CameraAction
    data object None : CameraAction
}
