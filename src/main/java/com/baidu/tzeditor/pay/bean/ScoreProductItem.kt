/*
 * Describes one points product offered for purchase: ids, point counts, a Long totalAmount,
 * display strings, trade routing fields and a type code whose meanings are noted on the fields.
 * getPrice is the only accessor, and it returns the preformatted amountDisplay string rather than
 * formatting totalAmount, so the shown price depends entirely on the received text. equals and
 * hashCode cover all fifteen fields, which lets ScoreProductInfo compare its item lists.
 */
package com.baidu.tzeditor.pay.bean

import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

/**
 * 积分商品
 */
@StabilityInferred(parameters = 1)
class ScoreProductItem {
    /**
     * Numeric id, compared first in equals and used as the seed of hashCode.
     */
    @SerializedName("id")
    private var id: Int = 0

    /**
     * 积分
     */
    @SerializedName("points")
    private var points: Int = 0

    /**
     * 总价 价格
     */
    @SerializedName("totalAmount")
    private var totalAmount: Long = 0

    /**
     * 商品title
     */
    @SerializedName("dealTitle")
    private var dealTitle: String = ""

    @SerializedName("appKey")
    private var appKey: String = ""

    /**
     * 订单号
     */
    @SerializedName("dealId")
    private var dealId: String = ""

    /**
     * 商品id
     */
    @SerializedName("productId")
    private var productId: String? = null

    /**
     * <p>该字段为超级会员跳转电商页面唤起支付所需要的参数</p>
     * <p>在与超级会员后端创建订单时会进行返回，无营销策略时的占位单则返回""</p>
     */
    @SerializedName("nativeAppId")
    private var nativeAppId: String = ""

    /**
     * <pre class="prettyprint">
     * android    浏览器
     * android_native    原生超级会员SDK
     * </pre>
     */
    @SerializedName("tradeType")
    private var tradeType: String? = null

    /**
     * 显示价格
     */
    @SerializedName("amountDisplay")
    private var amountDisplay: String = ""

    /**
     * 是否特价
     */
    @SerializedName("isLowPrice")
    private var isLowPrice: Boolean = false

    /**
     * 类型 1，是单独购买的积分，2，积分是作为会员权益
     */
    @SerializedName("type")
    private var type: Int = 0

    /**
     * 实际使用或者超级会员充值的积分；
     */
    @SerializedName("originPoints")
    private var originPoints: Int = 0

    /**
     * 商品描述。0充99.00元获得7000积分 ，1充99.00元获得7600积分 ，以上字段为空会返回""
     */
    @SerializedName("desc")
    private var desc: String? = null

    /**
     * 右上角图片标识地址。若字段为空，则不显示
     */
    @SerializedName("iconUrl")
    private var iconUrl: String? = null

    /**
     * Returns amountDisplay as is; an item whose amountDisplay was never set yields the empty
     * default, not a value derived from totalAmount.
     */
    fun getPrice(): String = amountDisplay

    /**
     * Checks the fifteen fields in declaration order and stops at the first mismatch, so products
     * differing only in isLowPrice or iconUrl compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScoreProductItem) return false

        if (id != other.id) return false
        if (points != other.points) return false
        if (totalAmount != other.totalAmount) return false
        if (dealTitle != other.dealTitle) return false
        if (appKey != other.appKey) return false
        if (dealId != other.dealId) return false
        if (productId != other.productId) return false
        if (nativeAppId != other.nativeAppId) return false
        if (tradeType != other.tradeType) return false
        if (amountDisplay != other.amountDisplay) return false
        if (isLowPrice != other.isLowPrice) return false
        if (type != other.type) return false
        if (originPoints != other.originPoints) return false
        if (desc != other.desc) return false
        if (iconUrl != other.iconUrl) return false

        return true
    }

    /**
     * Mixes fields in the same order as equals; the nullable productId, tradeType, desc and
     * iconUrl add 0 when null, and the Long totalAmount hashes as its high and low 32 bits XORed,
     * so 9900 hashes to 9900.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + points.hashCode()
        result = 31 * result + totalAmount.hashCode()
        result = 31 * result + dealTitle.hashCode()
        result = 31 * result + appKey.hashCode()
        result = 31 * result + dealId.hashCode()
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + nativeAppId.hashCode()
        result = 31 * result + (tradeType?.hashCode() ?: 0)
        result = 31 * result + amountDisplay.hashCode()
        // isLowPrice adds 1231 when true and 1237 when false, following the JVM Boolean hash.
        result = 31 * result + isLowPrice.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + originPoints.hashCode()
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints all fifteen fields, showing null ones as the text null and empty strings as nothing
     * after the equals sign.
     */
    override fun toString(): String {
        return "ScoreProductItem(id=$id, points=$points, totalAmount=$totalAmount, dealTitle=$dealTitle, appKey=$appKey, dealId=$dealId, productId=$productId, nativeAppId=$nativeAppId, tradeType=$tradeType, amountDisplay=$amountDisplay, isLowPrice=$isLowPrice, type=$type, originPoints=$originPoints, desc=$desc, iconUrl=$iconUrl)"
    }
}
