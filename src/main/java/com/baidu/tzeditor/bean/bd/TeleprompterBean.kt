package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

//{"textid":"111","ctime":1,"mtime":2,"content":"",del:0}
data class TeleprompterBean(
    @SerializedName("textid") val textId: String,
    @SerializedName("ctime") val cTime: Long,
    @SerializedName("mtime") val mTime: Long,
    @SerializedName("content") val content: String?,
    @SerializedName("tag")val tag:String?,
    @SerializedName("title")val title:String?,
    @SerializedName("del") val del: Int = 0
)
