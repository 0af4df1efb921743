package com.baidu.dumate.util

import java.util.Locale

/** 判断设备是否为 Mac/PC：取按 "|" 分段后的第二段，再取其首个 "." 之前的部分判断。 */
fun isDesktopOs(deviceId: String?): Boolean {
    // "1|darwin.x" gives "darwin". A null id, or one without "|", gives null and therefore false.
    val osName = deviceId?.split("|")?.getOrNull(1)?.split(".")
        ?.firstOrNull()?.lowercase()
    return osName == "darwin" || osName == "windows"
}

/** 是否为已知本地模式：local / remote / desktop。 */
fun isKnownMode(mode: String?): Boolean {
    val m = mode?.trim()?.lowercase() ?: return false
    return m in setOf("local", "remote", "desktop")
}

/**
 * 会话展示时的 clientType 过滤：
 * - mode 为 cloud：过滤，不显示
 * - mode 为 local / remote / desktop：保留
 * - 其它：Mac/PC 保留，其余过滤
 */
fun filterClientType(clientType: String?, mode: String?): String? {
    if (clientType.isNullOrEmpty()) return null
    // A null mode becomes "". That is not a known mode, so only Mac/PC client types are kept.
    val m = mode?.trim()?.lowercase() ?: ""
    val isCloud = m == "cloud"
    if (isCloud) return null
    return if (isKnownMode(m) || isDesktopOs(clientType)) clientType else null
}
