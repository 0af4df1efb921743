/*
 * Gson model for a linked desktop device; the outer class has no members of its own and only
 * groups Device.
 */
package com.baidu.dumate.bean

import com.google.gson.annotations.SerializedName

/**
 * 桌面设备列表：Device 为一台已关联的电脑
 */
class DesktopDeviceListBean {
    data class Device(
        @SerializedName("deviceID") val deviceID: String = "",
        @SerializedName("deviceName") val deviceName: String = "",
        @SerializedName("platform") val platform: String = "",
        @SerializedName("online") val online: Boolean = false,
        @SerializedName("devicePath") val devicePath: String? = null,
        @SerializedName("lastLoginAt") val lastLoginAt: Long = 0
    ) {
        /**
         * Alias of deviceID under the camel-case name.
         */
        val deviceId: String get() = deviceID
        val isOnline: Boolean get() = online

        /** Darwin or Windows in the platform field of the id ("x|Windows.10"), as WwsClient.WssDevice.isPc. */
        fun isDesktop(): Boolean {
            // For "x|Windows.10", splitting on "|" gives index 1 "Windows.10", and its part before
            // "." lowercases to "windows", so the result is true; an id without "|" gives null and
            // so false.
            val platform = deviceID.split("|").getOrNull(1)?.split(".")?.firstOrNull()?.lowercase()
            return platform == "darwin" || platform == "windows"
        }
    }
}
