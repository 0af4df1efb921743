package com.baidu.dumate.activity.camera

/**
 * Adding a constant breaks every exhaustive when expression over this enum.
 */
enum class CameraMode {
    PHOTO,   // 拍照识图
    SOLVE    // 识题答疑
}
