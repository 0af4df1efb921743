package com.baidu.dumate.request

import java.net.URLEncoder

/**
 * 文件预览 URL 拼装。
 *
 * 端点固定为 `/filePreview`，经 [RequestUrls.apiPath] 处理后拼在 BCE baseUrl 之后；
 * QA 沙箱环境强制使用 http。
 *
 * sessionId、path、name、type、token、traceId 均走 [encodeUrlComponent] 编码后再拼进 query：
 * path 可含中文 / 空格、name / traceId 可包含 `&` / `=`，都必须转义以免参数错位。
 */
internal object FilePreviewUrls {

    /**
     * @param sessionId 会话 ID。
     * @param filePath 服务器侧路径。
     * @param filename 展示文件名。
     * @param suffix 扩展名。
     * @param token 登录 token。
     * @param isPcDownLoad 原样拼接，不做编码。
     * @param traceId 为空时不拼接参数。
     * @param isFileLibrary true 时拼 `isFileLibrary=1`。
     */
    fun buildPreviewUrl(
        sessionId: String,
        filePath: String,
        filename: String,
        suffix: String,
        token: String,
        isPcDownLoad: String,
        traceId: String = "",
        isFileLibrary: Boolean = false
    ): String {
        val baseUrl = Hosts.resolveBaseUrl(Hosts.ApiType.BCE)
        val url = buildString {
            append(baseUrl)
            append(RequestUrls.apiPath("/filePreview"))
            // URLEncoder uses form encoding, so "a b&c.txt" becomes "a+b%26c.txt".
            append("?sessionId=").append(encodeUrlComponent(sessionId))
            append("&path=").append(encodeUrlComponent(filePath))
            // originPath repeats path with the same encoding.
            append("&originPath=").append(encodeUrlComponent(filePath))
            append("&name=").append(encodeUrlComponent(filename))
            append("&type=").append(encodeUrlComponent(suffix))
            append("&token=").append(encodeUrlComponent(token))
            // Appended unencoded, so callers must pass a value that is already safe in a query
            // string.
            append("&isPcDownLoad=").append(isPcDownLoad)
            // When false the parameter is left out entirely rather than sent as 0.
            append(if (isFileLibrary) "&isFileLibrary=1" else "")
            if (traceId.isNotEmpty()) {
                append("&traceId=").append(encodeUrlComponent(traceId))
            }
        }
        // Only the QA sandbox host is downgraded. replaceFirst touches just the leading scheme
        // because the URL starts with it.
        return if (url.startsWith("https://qasandbox.example")) {
            url.replaceFirst("https://", "http://")
        } else {
            url
        }
    }

    /** URL query 组件编码；UTF-8 保证中文文件名 / 非 ASCII path 不会乱码。 */
    private fun encodeUrlComponent(raw: String): String = URLEncoder.encode(raw, "UTF-8")
}
