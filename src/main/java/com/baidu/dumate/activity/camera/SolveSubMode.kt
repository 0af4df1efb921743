package com.baidu.dumate.activity.camera

/** 答疑子模式 */
enum class SolveSubMode { SINGLE, FULL_PAGE }
