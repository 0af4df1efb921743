/*
 * Asks the device named by remoteDeviceId to delete session ssid through WwsBusinessClient.
 * Exceptions are not caught here.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.data.remote.WwsClient

class FetchRemoteDeleteResponseLambda(
    private val remoteDeviceId: String,
    private val ssid: String
) {

    suspend operator fun invoke(): WwsClient.WssRemoteResponse =
        WwsBusinessClient.deleteSession(remoteDeviceId, ssid)
}
