package com.baidu.dumate.conversation.data.remote

import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 纯业务层 WWS 操作，本 object 不做任何 connect/disconnect。
 */
object WwsBusinessClient {

    /**
     * 等待 WSS 连接就绪（仅等待，不连接、不断开）。
     * 连接关闭时抛出 [WwsConnectionException]。
     */
    suspend fun awaitReady(): Unit = suspendCancellableCoroutine { cont ->
        if (WwsManager.isConnected()) {
            // Already connected: resume at once without registering any listener.
            cont.resume(Unit)
            return@suspendCancellableCoroutine
        }

        val listener = object : WwsClient.Listener {
            override fun onConnected() {
                WwsManager.removeListener(this)
                // The isActive check skips resuming a continuation that was already cancelled.
                if (cont.isActive) cont.resume(Unit)
            }

            override fun onClosed(code: Int, reason: String) {
                WwsManager.removeListener(this)
                if (cont.isActive) cont.resumeWithException(WwsConnectionException("WSS connection failed: code=$code reason=$reason"))
            }
        }
        // Cancellation removes the listener so it does not outlive the waiting coroutine.
        cont.invokeOnCancellation { WwsManager.removeListener(listener) }
        WwsManager.addListener(listener)
    }

    /**
     * 查询设备列表：发送 device.query 并等待 device.list。
     */
    suspend fun queryDevices(): List<WwsClient.WssDevice> = suspendCancellableCoroutine { cont ->
        val listener = object : WwsClient.Listener {
            override fun onDeviceList(devices: List<WwsClient.WssDevice>) {
                WwsManager.removeListener(this)
                if (cont.isActive) cont.resume(devices)
            }
        }
        cont.invokeOnCancellation { WwsManager.removeListener(listener) }
        WwsManager.addListener(listener)
        // Registered before sending, and the first device.list of any origin resolves this call.
        WwsManager.wwsClient.sendDeviceQuery()
        AppLogger.i("WwsBusinessClient", "device.query sent, waiting for device.list...")
    }

    /**
     * 发送远程 HTTP 请求并等待对应 requestId 的响应。
     * 响应非 2xx 或带 error 时抛出 [WwsRemoteRequestException]。
     */
    suspend fun sendRemoteRequest(
        targetDeviceId: String,
        method: String,
        path: String,
        query: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        body: String = "",
    ): WwsClient.WssRemoteResponse = suspendCancellableCoroutine { cont ->
        var requestId = ""
        val listener = object : WwsClient.Listener {
            override fun onRemoteResponse(event: WwsClient.WssRemoteResponse) {
                // requestId stays empty until sendRemoteHttpRequest returns, so a response
                // delivered before then is ignored rather than matched.
                if (requestId.isNotEmpty() && event.requestId == requestId) {
                    WwsManager.removeListener(this)
                    if (cont.isActive) {
                        if (event.error == null && event.status in 200..299) {
                            cont.resume(event)
                        } else {
                            // A 423 also shows a toast, but it still fails the call like any other
                            // non-2xx status.
                            if (event.status == 423) {
                                ToastUtils.y("正在同步多端历史会话记录，请稍后重试")
                            }
                            cont.resumeWithException(
                                WwsRemoteRequestException(
                                    "remote.response error: status=${event.status} error=${event.error}",
                                    status = event.status,
                                )
                            )
                        }
                    }
                }
            }
        }
        cont.invokeOnCancellation { WwsManager.removeListener(listener) }
        WwsManager.addListener(listener)
        // The listener is added before sending so a fast reply is not missed. Responses for other
        // requestIds are skipped and leave the listener in place.
        requestId = WwsManager.wwsClient.sendRemoteHttpRequest(
            targetDeviceId = targetDeviceId,
            method = method,
            path = path,
            query = query,
            headers = headers,
            body = body,
        )
        AppLogger.i("WwsBusinessClient", "sendRemoteRequest: method=$method path=$path requestId=$requestId")
    }
}
