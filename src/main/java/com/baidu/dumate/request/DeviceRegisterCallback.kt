/*
 * Handles the device registration reply: transport errors and nonzero business codes are only
 * logged, while code 0 starts the shared HeartbeatManager instance before logging success.
 */
package com.baidu.dumate.request

import com.baidu.tzeditor.base.utils.AppLogger

class DeviceRegisterCallback : ApiClient.ResponseCallback<DeviceRegisterRequest.Response> {
    override fun onFailure(error: String) {
        AppLogger.w("DeviceRegister", "register error: $error")
    }

    override fun onSuccess(data: DeviceRegisterRequest.Response) {
        if (data.code != 0) {
            AppLogger.w("DeviceRegister", "register failed: code=${data.code} msg=${data.message}")
            return
        }
        HeartbeatManager.getInstance().start()
        AppLogger.i("DeviceRegister", "register success")
    }
}
