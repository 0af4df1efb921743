/*
 * Serializable suggestion entry whose title and content default to empty strings; shown sits in
 * the class body, so equals, hashCode, copy and toString ignore it.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AiTabSugInfo(
    /**
     * 热门文案标题
     */
    @SerializedName("title")
    val title: String = "",

    /**
     * 热门文案内容
     */
    @SerializedName("content")
    val content: String = ""
) : Serializable{
    /**
     * 是否已展示
     */
    var shown: Boolean = false
}
