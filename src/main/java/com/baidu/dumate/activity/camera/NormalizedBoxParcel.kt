/*
 * Carries one box's float x, y, w and h as an Android Parcelable.
 */
package com.baidu.dumate.activity.camera

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class NormalizedBoxParcel(
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float
) : Parcelable
