/*
 * Gson-parsed tab list, Parcelable via kotlinx.parcelize so it can travel in Intents or Bundles.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class TabData(
    @SerializedName("cur_tab")
    val curTab: String? = null,
    @SerializedName("list")
    val list: List<TabDataItem>? = null
): Parcelable
