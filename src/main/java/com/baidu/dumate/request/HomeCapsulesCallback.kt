/*
 * Turns ApiClient callbacks into a coroutine result: the bean when the payload is accepted,
 * otherwise an IOException. Callbacks that arrive after the continuation is no longer active are
 * dropped.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.HomeCapsulesBean
import com.baidu.dumate.login.LoginManager
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class HomeCapsulesCallback(
    private val continuation: CancellableContinuation<HomeCapsulesBean>
) : ApiClient.ResponseCallback<HomeCapsulesBean> {

    override fun onSuccess(response: HomeCapsulesBean) {
        if (continuation.isActive) {
            val isLoggedIn = response.success || LoginManager.isLoggedIn()
            // The payload is accepted only with code 0, a non-null result, and either the success
            // flag or a logged-in user; e.g. code 0 with success=false while logged out still
            // fails.
            if (response.code == 0 && isLoggedIn && response.result != null) {
                continuation.resume(response)
            } else {
                continuation.resumeWithException(
                    IOException("code=${response.code} success=${response.success} msg=${response.message}")
                )
            }
        }
    }

    override fun onFailure(errorMessage: String) {
        if (continuation.isActive) {
            continuation.resumeWithException(IOException(errorMessage))
        }
    }
}
