package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * Moment cards of the home screen. Every parameter has a default, so Gson keeps these values for
 * keys missing from the JSON; an absent code reads as a failure.
 */
data class HomepageMomentCardsBean(
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("result")
    val result: Result? = null,
) {

    data class Result(
        @SerializedName("list")
        val list: List<Card>? = null,
    )

    data class Card(
        @SerializedName("shareCode")
        val shareCode: String = "",
        @SerializedName("title")
        val title: String = "",
        @SerializedName("summary")
        val summary: String = "",
        @SerializedName("fileType")
        val fileType: String = "",
        @SerializedName("coverUrl")
        val coverUrl: String = "",
        @SerializedName("achievementShow")
        val achievementShow: String = "",
    )
}
