/*
 * Gson-mapped list of CutActiveListBean entries plus the integer read from the "more" key.
 */
package com.baidu.tzeditor.bean

import com.google.gson.annotations.SerializedName

data class CutActiveBean(
    @SerializedName("more")
    val mMore: Int,
    @SerializedName("list")
    val mList: MutableList<CutActiveListBean>
)
