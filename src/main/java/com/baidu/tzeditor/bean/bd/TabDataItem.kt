/*
 * Holds a tab's key and name, parsed from JSON by Gson and made Parcelable through the @Parcelize
 * plugin.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Both fields default to null, so a JSON object missing either key still parses.
 */
@Parcelize
data class TabDataItem(@SerializedName("key")
                       val key: String? = null,
                       @SerializedName("name")
                       val name: String? = null) : Parcelable
