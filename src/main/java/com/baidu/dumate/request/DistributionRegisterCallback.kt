/*
 * Logs the outcome of a distribution registration: code 0 is logged as success, while any other
 * code or a transport error is logged as a warning, with no retry or other side effect.
 */
package com.baidu.dumate.request

import com.baidu.tzeditor.base.utils.AppLogger

class DistributionRegisterCallback : ApiClient.ResponseCallback<DistributionRegisterRequest.Response> {
    override fun onFailure(error: String) {
        AppLogger.w("Distribution", "register failed: $error")
    }

    override fun onSuccess(data: DistributionRegisterRequest.Response) {
        if (data.code == 0) {
            AppLogger.i("Distribution", "register success")
        } else {
            AppLogger.w("Distribution", "register biz error: code=${data.code} msg=${data.message}")
        }
    }
}
