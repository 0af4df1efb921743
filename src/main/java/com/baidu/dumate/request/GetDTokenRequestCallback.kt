/*
 * Turns a token reply into a callback. Transport errors, nonzero codes and a missing token or
 * expiry go to onError. A complete token is saved in AuthTokenStore, posted through EventMessage
 * with id 1193, and then passed to onToken.
 */
package com.baidu.dumate.request

import app.message.EventMessage

class GetDTokenRequestCallback (private val callback: GetDTokenRequest.GetDTokenCallback?
    ): ApiClient.ResponseCallback<GetDTokenRequest.Response> {
        override fun onFailure(error: String) {
            callback?.onError(error)
        }

        override fun onSuccess(data: GetDTokenRequest.Response) {
            if (data.code != 0) {
                callback?.onError("code=${data.code} msg=${data.message}")
                return
            }
            val token = data.result?.token.orEmpty()
            val expiredAt = data.result?.expiredAt.orEmpty()
            if (token.isEmpty() || expiredAt.isEmpty()) {
                callback?.onError("empty token/expired_at")
                return
            }
            // Saving and posting happen before onToken, so the store already holds the token when
            // the caller is notified.
            AuthTokenStore.saveToken(token, expiredAt)
            EventMessage.postMessage(token, 1193)
            callback?.onToken(token, expiredAt)
        }
    }
