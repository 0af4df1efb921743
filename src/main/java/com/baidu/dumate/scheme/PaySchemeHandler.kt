package com.baidu.dumate.scheme

/**
 * 支付相关 Scheme 处理器
 * 处理：
 *   /pay
 */
class PaySchemeHandler : SchemeHandler {

    /**
     * No handle method is overridden, so both entry points return null from the interface
     * defaults.
     */
    override fun getPaths(): List<String> = listOf(
        "/pay",
    )
}
