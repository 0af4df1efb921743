/*
 * Clears remote client state by forwarding to the shared ApiClient.Instance.
 */
package com.baidu.dumate.conversation.data.remote

import com.baidu.dumate.request.ApiClient

/** 生产实现：直接转发到 [ApiClient.Instance.clear]。 */
object DefaultRemoteCleaner : RemoteCleaner {
    override suspend fun clear() {
        ApiClient.Instance.clear()
    }
}
