/*
 * Fetches a session's browser sandbox status and turns it into a preview state. The session ID is
 * URL-encoded into a path chosen by environment, and a non-zero response code raises IOException.
 * A missing result, an inactive sandbox or a VNC URL that cannot be converted all become Inactive.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.BrowserSandboxStatusBean
import app.sandbox.SandboxPreview
import app.sandbox.WebsockifyUrlBuilder
import java.io.IOException
import java.net.URLEncoder

class BrowserSandboxRepository {

    /**
     * Throws IOException on a non-zero code, so callers must handle failure apart from Inactive.
     */
    suspend fun fetchSandboxPreview(sessionId: String): SandboxPreviewState {
        val encodedSessionId = URLEncoder.encode(sessionId, "UTF-8")
        val url = "${Hosts.pickByEnvironment("/browser-sandbox", "/v1/browser-sandbox")}?sessionID=$encodedSessionId"
        val response = ApiClient.instance.getBodyWithRetry(url, CACHE_KEY, BrowserSandboxStatusBean::class.java)
        if (response.code != 0) {
            throw IOException("browser-sandbox code=${response.code} msg=${response.message}")
        }
        // Only an active result whose VNC URL converts to a websocket URL yields Active, with the
        // access token passed as the password.
        val result = response.result ?: return SandboxPreviewState.Inactive
        if (!result.active) {
            return SandboxPreviewState.Inactive
        }
        val wsUrl = WebsockifyUrlBuilder.buildWebsocketUrl(result.vncUrl)
            ?: return SandboxPreviewState.Inactive
        return SandboxPreviewState.Active(
            preview = SandboxPreview(
                wsUrl = wsUrl,
                password = result.accessToken,
                sessionId = sessionId,
                sandboxId = result.sandboxId,
                null,
            )
        )
    }

    sealed interface SandboxPreviewState {
        data object Inactive : SandboxPreviewState
        data class Active(val preview: SandboxPreview) : SandboxPreviewState
    }

    companion object {
        private const val CACHE_KEY = "BrowserSandbox"
    }
}
