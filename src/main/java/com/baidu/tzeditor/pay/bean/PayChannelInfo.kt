/*
 * Holds a payment summary whose private fields are set by reflection, as Gson does for
 * @SerializedName fields: amounts as Long, a list of PayChannelItem entries, a fold flag and a
 * source string. Nothing here exposes the fields, so they are read back only through equals,
 * hashCode and toString. Equality and hashing cover all seven fields, and the channel list
 * compares element by element through PayChannelItem.equals.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

/**
 * 支付方式
 */
@StabilityInferred(parameters = 0)
class PayChannelInfo {
    /**
     * 支付金额
     */
    @SerializedName("payMoney")
    private var payMoney: Long = 0

    /**
     * 活动优惠减少金额
     */
    @SerializedName("reduceMoney")
    private var reduceMoney: Long = 0

    /**
     * 商品原价金额
     */
    @SerializedName("totalMoney")
    private var totalMoney: Long = 0

    @SerializedName("showTotalAmount")
    private var showTotalAmount: Long = 0

    /**
     * 支付方式列表
     */
    @SerializedName("payChannels")
    private var payChannels: List<PayChannelItem> = emptyList()

    /**
     * 支付折叠状态 -> 0:未折叠 ，1：折叠
     */
    @SerializedName("isFoldChannel")
    private var isFoldChannel: Int = 0

    /**
     * 传递下一步的source
     */
    @SerializedName("source")
    private var source: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayChannelInfo) return false

        if (payMoney != other.payMoney) return false
        if (reduceMoney != other.reduceMoney) return false
        if (totalMoney != other.totalMoney) return false
        if (showTotalAmount != other.showTotalAmount) return false
        // List equality is element-wise and order-sensitive, so the same channels in a different
        // order make two summaries unequal.
        if (payChannels != other.payChannels) return false
        if (isFoldChannel != other.isFoldChannel) return false
        if (source != other.source) return false

        return true
    }

    /**
     * Combines the same seven fields as equals, multiplying by 31 at each step, so equal objects
     * hash equally; with payMoney=1 the seed is Long.hashCode(1)=1.
     */
    override fun hashCode(): Int {
        var result = payMoney.hashCode()
        result = 31 * result + reduceMoney.hashCode()
        result = 31 * result + totalMoney.hashCode()
        result = 31 * result + showTotalAmount.hashCode()
        result = 31 * result + payChannels.hashCode()
        result = 31 * result + isFoldChannel.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    /**
     * Prints every field, with the nested channel list rendered through each item's toString.
     */
    override fun toString(): String {
        return "PayChannelInfo(payMoney=$payMoney, reduceMoney=$reduceMoney, totalMoney=$totalMoney, showTotalAmount=$showTotalAmount, payChannels=$payChannels, isFoldChannel=$isFoldChannel, source=$source)"
    }
}
