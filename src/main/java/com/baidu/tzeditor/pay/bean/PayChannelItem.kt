/*
 * Describes one payment option decoded from mostly snake_case keys such as pay_channel and
 * is_fold, plus two camelCase keys. Several yes/no states arrive as Int codes (0 or 1 per the
 * field comments), while flow, needAgreementGuide and alreadySigned are real Booleans, so the two
 * styles must be kept apart when the JSON contract changes. Equality is value-based over all
 * fourteen fields, which is what lets PayChannelInfo compare its channel lists.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

/**
 * 支付方式
 */
@StabilityInferred(parameters = 1)
class PayChannelItem {
    /**
     * 展示名称
     */
    @SerializedName("display_name")
    private var displayName: String = ""

    /**
     * 支付方式标识。alipay表示支付宝；wechat表示微信
     */
    @SerializedName("pay_channel")
    private var payChannel: String = ""

    /**
     * 支付描述，支付宝 会员自动续费保障条款
     */
    @SerializedName("pay_text")
    private var payText: String = ""

    /**
     * 错误文案。默认为空
     */
    @SerializedName("error_text")
    private var errorText: String = ""

    /**
     * icon 前面的icon展示
     */
    @SerializedName("icon")
    private var icon: String = ""

    /**
     * 是否被折叠
     */
    @SerializedName("is_fold")
    private var isFold: Int = 0

    /**
     * 是否主动选中
     */
    @SerializedName("is_selected")
    private var isSelected: Int = 0

    /**
     * 是否属于营销方式
     */
    @SerializedName("is_private")
    private var isPrivate: Int = 0

    /**
     * 是否免费支付 0不是免费支付 1免费支付
     */
    @SerializedName("free_pay")
    private var freePay: Int = 0

    /**
     * 0:不可用 1：可用
     */
    @SerializedName("enable")
    private var enable: Int = 0

    /**
     * 显示颜色
     */
    @SerializedName("display_color")
    private var displayColor: String = ""

    /**
     * 是否是二维码支付
     */
    @SerializedName("flow")
    private var flow: Boolean = false

    /**
     * 是否是 用户需要签约
     */
    @SerializedName("needAgreementGuide")
    private var needAgreementGuide: Boolean = false

    /**
     * 是否是 用户已经签约
     */
    @SerializedName("alreadySigned")
    private var alreadySigned: Boolean = false

    /**
     * Compares fields in declaration order and returns false at the first difference; an item with
     * isSelected 1 is unequal to an otherwise identical item with isSelected 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayChannelItem) return false

        if (displayName != other.displayName) return false
        if (payChannel != other.payChannel) return false
        if (payText != other.payText) return false
        if (errorText != other.errorText) return false
        if (icon != other.icon) return false
        if (isFold != other.isFold) return false
        if (isSelected != other.isSelected) return false
        if (isPrivate != other.isPrivate) return false
        if (freePay != other.freePay) return false
        if (enable != other.enable) return false
        if (displayColor != other.displayColor) return false
        if (flow != other.flow) return false
        if (needAgreementGuide != other.needAgreementGuide) return false
        if (alreadySigned != other.alreadySigned) return false

        return true
    }

    /**
     * Folds the same fields in the same order as equals, multiplying by 31 at each step; an Int
     * field hashes to its own value, so enable=1 adds 1 at its step.
     */
    override fun hashCode(): Int {
        var result = displayName.hashCode()
        result = 31 * result + payChannel.hashCode()
        result = 31 * result + payText.hashCode()
        result = 31 * result + errorText.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + isFold.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + isPrivate.hashCode()
        result = 31 * result + freePay.hashCode()
        result = 31 * result + enable.hashCode()
        result = 31 * result + displayColor.hashCode()
        // On the JVM a Boolean hashes to 1231 for true and 1237 for false, so flipping flow
        // changes the result by 6 at this step before later multiplications.
        result = 31 * result + flow.hashCode()
        result = 31 * result + needAgreementGuide.hashCode()
        result = 31 * result + alreadySigned.hashCode()
        return result
    }

    /**
     * Lists all fourteen fields in declaration order, showing the Int flags as raw 0 or 1 codes
     * rather than as words.
     */
    override fun toString(): String {
        return "PayChannelItem(displayName=$displayName, payChannel=$payChannel, payText=$payText, errorText=$errorText, icon=$icon, isFold=$isFold, isSelected=$isSelected, isPrivate=$isPrivate, freePay=$freePay, enable=$enable, displayColor=$displayColor, flow=$flow, needAgreementGuide=$needAgreementGuide, alreadySigned=$alreadySigned)"
    }
}
