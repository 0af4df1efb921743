package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

//AI功能所需元宝数
data class AiFuncCoinBean(
    //AI智能美妆
    @SerializedName("ai_beautify")
    val aiBeautify: Int = 1,
    //AI数字人
    @SerializedName("ai_digital_man")
    val aiDigitalMan: Int = 30,
    //AI智能文案
    @SerializedName("ai_text_generate")
    val aiTextGenerate: Int = 2,
    //ttv
    @SerializedName("ttv_task")
    val ttvTask: Int = 20,
)
