/*
 * Carries one integer, which Gson reads from the share_times key.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class TtvAIAddShareBean(
   @SerializedName("share_times")
   val shareTimes: Int,
)
