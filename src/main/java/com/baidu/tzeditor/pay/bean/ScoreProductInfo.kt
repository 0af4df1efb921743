/*
 * Wraps a points product listing: a count and a list of ScoreProductItem, both mapped by
 * @SerializedName, with value equality over the two.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

/**
 * 积分规则
 */
@StabilityInferred(parameters = 0)
class ScoreProductInfo {
    /**
     * 总数
     */
    @SerializedName("count")
    private var count: Int = 0

    /**
     * 积分规则列表
     */
    @SerializedName("list")
    private var list: List<ScoreProductItem> = emptyList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScoreProductInfo) return false

        if (count != other.count) return false
        // Element-wise, order-sensitive comparison through ScoreProductItem.equals; count is
        // compared on its own and is never checked against the list size.
        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        var result = count.hashCode()
        result = 31 * result + list.hashCode()
        return result
    }

    override fun toString(): String {
        return "ScoreProductInfo(count=$count, list=$list)"
    }
}
