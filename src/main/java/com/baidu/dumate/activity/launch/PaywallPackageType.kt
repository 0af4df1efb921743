package com.baidu.dumate.activity.launch

/**
 * 套餐类型，来自启动策略响应的 packageType 字段。
 * - [NONE] 未知值，不做处理
 * - [BASIC] a：不做处理
 * - [PAY_AFTER_ASK] b：下一次发送后弹出付费页
 * - [PAY_AFTER_LOGIN] c：登录和发送都达成后弹出付费页
 */
enum class PaywallPackageType(val value: String) {
    NONE(""),
    BASIC("a"),
    PAY_AFTER_ASK("b"),
    PAY_AFTER_LOGIN("c");

    companion object {
        /**
         * Unknown or null values map to NONE instead of failing.
         */
        fun fromValue(value: String?): PaywallPackageType =
            values().firstOrNull { it.value == value } ?: NONE
    }
}
