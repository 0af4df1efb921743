/*
 * Wraps the signed GET to /points/loginBonusInfo in a suspend function that returns the bean or
 * throws. The request goes through ApiClient under a fixed tag, and a private callback resumes the
 * coroutine with the bean when its code is 0 or with an IOException otherwise. Cancelling the
 * coroutine calls cancelLoginBonusInfo, which cancels by that tag.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.LoginBonusInfoBean
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 获取登录积分信息请求（/points/loginBonusInfo）
 */
class LoginBonusInfoRequest {

    suspend fun fetchLoginBonusInfo(): LoginBonusInfoBean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancelLoginBonusInfo() }
        ApiClient.instance.getSigned(
            path = "/points/loginBonusInfo",
            tag = TAG,
            clazz = LoginBonusInfoBean::class.java,
            callback = LoginBonusInfoCallback(continuation)
        )
    }

    fun cancelLoginBonusInfo() {
        ApiClient.instance.cancelByTag(TAG)
    }

    private class LoginBonusInfoCallback(
        private val continuation: kotlinx.coroutines.CancellableContinuation<LoginBonusInfoBean>
    ) : ApiClient.ResponseCallback<LoginBonusInfoBean> {
        override fun onSuccess(data: LoginBonusInfoBean) {
            if (data.code == 0) {
                continuation.resume(data)
                return
            }
            continuation.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
        }

        override fun onFailure(error: String) {
            continuation.resumeWithException(IOException(error))
        }
    }

    companion object {
        /**
         * Shared by every instance, so cancelling from one instance or coroutine also cancels any
         * other in-flight loginBonusInfo request.
         */
        private const val TAG = "LoginBonusInfo"
    }
}
