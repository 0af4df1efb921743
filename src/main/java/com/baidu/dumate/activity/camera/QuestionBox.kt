package com.baidu.dumate.activity.camera

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/** 单个题目框，像素坐标 */
@Parcelize
data class QuestionBox(
    val qid: Int,
    val x: Int,
    val y: Int,
    val w: Int,
    val h: Int
) : Parcelable
