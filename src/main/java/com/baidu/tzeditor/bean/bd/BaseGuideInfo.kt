/*
 * Open guide base whose image defaults to empty and whose getters return empty or 0 unless a
 * subclass overrides them.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

open class BaseGuideInfo(
    @SerializedName("image")
    open val image: String? = ""
) {

    open val guideName: String
        get() = ""

    open val titleContent: String
        get() = ""

    open val guideType: Int
        get() = 0
}
