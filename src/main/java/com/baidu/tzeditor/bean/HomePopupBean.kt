package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

//首页弹窗
data class HomePopupBean(
    @SerializedName("score_popup")
    val scorePopup:ScorePopup
) : Serializable
