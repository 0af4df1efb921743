/*
 * Holds a collect reply parsed by Gson; toast has no annotation, so its JSON key is its property
 * name.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class IntegralCollectBean(
    @SerializedName("is_success") val isSuccess: Int,
    @SerializedName("reward_score") val rewardScore: Int,
    val toast: String,
)
