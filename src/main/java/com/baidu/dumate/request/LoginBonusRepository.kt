/*
 * Turns a callback-based GET into a suspend function. claimLoginBonus wraps requestLoginBonus in a
 * cancellable continuation, and LoginBonusCallback resumes it with the result or an IOException.
 * Cancelling the coroutine cancels requests tagged with CACHE_KEY.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.LoginBonusBean
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class LoginBonusRepository {
    companion object {
        private const val CACHE_KEY = "LoginBonus"
    }

    fun clearCache() {
        ApiClient.instance.cancelByTag(CACHE_KEY)
    }

    suspend fun claimLoginBonus(): Boolean = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { clearCache() }
        requestLoginBonus(LoginBonusCallback(continuation))
    }

    fun requestLoginBonus(callback: ApiClient.ResponseCallback<LoginBonusBean>) {
        ApiClient.instance.getWithCallback("/points/loginBonus", CACHE_KEY, LoginBonusBean::class.java, callback, emptyMap())
    }

    private class LoginBonusCallback(
        private val continuation: CancellableContinuation<Boolean>
    ) : ApiClient.ResponseCallback<LoginBonusBean> {
        override fun onSuccess(data: LoginBonusBean) {
            if (data.code != 0) {
                continuation.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                return
            }
            // A null or false result both resume with false; only an explicit true gives true.
            continuation.resume(data.result == true)
        }

        /**
         * Transport failures surface as IOException carrying the error text, the same type used
         * for a non-zero code.
         */
        override fun onFailure(error: String) {
            continuation.resumeWithException(IOException(error))
        }
    }
}
