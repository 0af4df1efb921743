/*
 * Suspends while the business client renames session ssid to input on the remote device, returning
 * its response as is.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.data.remote.WwsClient

internal suspend fun renameSessionRemote(
    remoteDeviceId: String,
    ssid: String,
    input: String
): WwsClient.WssRemoteResponse {
    return WwsBusinessClient.renameSession(remoteDeviceId, ssid, input)
}
