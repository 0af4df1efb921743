/*
 * Gson fills one feed page of items, a has_more flag and optional tab data; @Parcelize makes it
 * parcelable.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class IdeaFeedBean(
    @SerializedName("list")
    val templateList: List<IdeaFeedItemBean>,
    @SerializedName("has_more")
    val hasMore: Boolean,
    @SerializedName("tab_data")
    val tabData: TabData? = null
) : Parcelable
