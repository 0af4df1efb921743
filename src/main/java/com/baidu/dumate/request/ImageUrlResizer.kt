package com.baidu.dumate.request

object ImageUrlResizer {

    /**
     * 为 BOS 图片 URL 追加缩放参数。
     *
     * 仅在 host 以 `.bcebos.com` 或沙箱存储域名结尾，
     * 且原 URL 不含 `x-bce-process` / 查询参数时才处理，避免已带参数的 URL 被二次处理。
     *
     * @param url 原始图片 URL
     * @param width 目标宽度（像素），会映射到 `?x-bce-process=image/resize,w_<width>`
     * @return 成功处理则返回带参数的 URL，否则原样返回
     */
    fun withImageResize(url: String, width: Int): String {
        if (url.isBlank()) return url
        // Any existing query string also leaves the URL unchanged, so appending "?..." never
        // yields a second "?".
        if (url.contains("x-bce-process") || url.contains("?")) return url

        // Without "://" the host is empty and the URL is returned as is.
        val afterScheme = url.substringAfter("://", "")
        val host = afterScheme.substringBefore("/", "")
        val isBce = host.endsWith(".bcebos.com") || host.endsWith("storage-sandbox.example")
        if (!isBce) return url

        return "$url?x-bce-process=image/resize,w_$width"
    }

}
