/*
 * Fetches the homepage moment cards as a suspending call on top of ApiClient's callback-based
 * fetchBody. The coroutine suspends until MomentCardsCallback resumes it with a filtered card list
 * or an IOException. Cancelling the coroutine cancels this object's network requests through the
 * shared tag.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.HomepageMomentCardsBean
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class HomepageMomentCardsRequest {

    /**
     * The identity hash gives each instance its own tag, so cancelByTag targets the requests this
     * object issued.
     */
    private val tag = "HomepageMomentCards-" + System.identityHashCode(this)

    fun cancelRequests() {
        ApiClient.cancelByTag(tag)
    }

    suspend fun fetchCards(): List<HomepageMomentCardsBean.Card> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancelRequests() }
        val url = "/nologin/homepage/moment/cards" +
                "?clientType=" + "mobile" +
                "&limit=$FETCH_LIMIT" +
                "&version=" + "1.17.0.10"
        ApiClient.Instance.fetchBody(
            path = url,
            tag = tag,
            clazz = HomepageMomentCardsBean::class.java,
            callback = MomentCardsCallback(continuation)
        )
    }

    private class MomentCardsCallback(
        private val continuation: CancellableContinuation<List<HomepageMomentCardsBean.Card>>
    ) : ApiClient.ResponseCallback<HomepageMomentCardsBean> {

        override fun onSuccess(data: HomepageMomentCardsBean) {
            // A response that arrives but carries a nonzero code is still turned into an
            // IOException.
            if (data.code != 0) {
                continuation.resumeWithException(IOException("code=${data.code} msg=${data.message}"))
                return
            }
            // A null result or list yields an empty list, and cards with a blank shareCode are
            // dropped.
            val cards = data.result?.list
                .orEmpty()
                .filter { it.shareCode.isNotBlank() }
            continuation.resume(cards)
        }

        override fun onFailure(error: String) {
            continuation.resumeWithException(IOException(error))
        }
    }

    companion object {
        private const val FETCH_LIMIT = 50
    }
}
