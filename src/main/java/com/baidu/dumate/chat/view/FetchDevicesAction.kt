/*
 * Suspends until WwsBusinessClient reports ready and then returns its device query, so the query
 * never runs before readiness.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.data.remote.WwsClient
import kotlinx.coroutines.CoroutineScope

class FetchDevicesAction() {

    suspend operator fun invoke(scope: CoroutineScope): List<WwsClient.WssDevice> {
        WwsBusinessClient.awaitReady()
        return WwsBusinessClient.queryDevices()
    }
}
