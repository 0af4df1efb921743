/*
 * Maps each camera mode and solve sub-mode to a fixed string name; exhaustive when expressions
 * make any new enum constant a compile error here.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.activity.camera.CameraMode
import com.baidu.dumate.activity.camera.SolveSubMode

/** 把相机模式枚举转成对应的字符串名（下划线/小写）。 */
internal fun cameraModeName(mode: CameraMode): String = when (mode) {
    CameraMode.PHOTO -> "take_photo"
    CameraMode.SOLVE -> "solve_problem"
}

internal fun solveSubModeName(mode: SolveSubMode): String = when (mode) {
    SolveSubMode.SINGLE -> "single"
    SolveSubMode.FULL_PAGE -> "whole"
}
