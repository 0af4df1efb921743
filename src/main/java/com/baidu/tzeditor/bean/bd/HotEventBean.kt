/*
 * Gson maps the JSON "list" array onto hot event items here.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class HotEventBean(
    @SerializedName("list")
    val list: List<HotEventItemBean>
)
