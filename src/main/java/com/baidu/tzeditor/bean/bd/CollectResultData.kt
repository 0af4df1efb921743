/*
 * Gson model mapping the JSON flag is_succ to collectUpdate; @Parcelize generates its Parcelable
 * code.
 */
package com.baidu.tzeditor.bean.bd

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CollectResultData(
    @SerializedName("is_succ")
    val collectUpdate: Boolean,
) : Parcelable
