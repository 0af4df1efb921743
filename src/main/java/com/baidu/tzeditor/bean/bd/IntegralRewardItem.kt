/*
 * Holds one reward of a task as read by Gson: its tips text plus resource type and amount as Ints.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class IntegralRewardItem(
    @SerializedName("tips") val tips: String,
    @SerializedName("resource_type") val resourceType: Int,
    @SerializedName("resource_amount") val resourceAmount: Int,
)
