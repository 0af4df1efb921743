/*
 * Builds a device registration body and posts it to /device/register. The device id is the CUID
 * from DeviceInfo and the device name is Build.MODEL. The reply goes to DeviceRegisterCallback,
 * which starts the heartbeat only on success.
 */
package com.baidu.dumate.request

import android.os.Build
import com.baidu.dumate.DuMateApplication
import com.baidu.tzeditor.base.utils.AppLogger
import com.google.gson.annotations.SerializedName
import device.DeviceInfo

class DeviceRegisterRequest {
    data class RequestBody(
        @SerializedName("deviceId")
        val deviceId: String,
        @SerializedName("deviceName")
        val deviceName: String,
        @SerializedName("deviceType")
        val deviceType: String
    )

    /**
     * Every parameter has a default, so Kotlin provides a no-argument constructor; a reply without
     * code keeps -1, which the callback treats as a failure.
     */
    data class Response(
        @SerializedName("code")
        val code: Int = -1,
        @SerializedName("message")
        val message: String? = null
    )

    fun register() {
        val cuid = DeviceInfo.getCuid(DuMateApplication.getContext())
        /**
         * A null or empty CUID means nothing is posted, so the heartbeat is never started on this
         * path.
         */
        if (cuid.isNullOrEmpty()) {
            AppLogger.w("DeviceRegister", "register skipped: cuid is empty")
            return
        }
        val body = RequestBody(
            deviceId = cuid,
            deviceName = Build.MODEL,
            deviceType = "Android"
        )
        ApiClient.Instance.post(
            path = "/device/register",
            tag = "DeviceRegister",
            body = body,
            clazz = Response::class.java,
            callback = DeviceRegisterCallback()
        )
    }

    companion object {
    }
}
