/*
 * Decides which URLs the WebView may load and which pages may use the bridge, using fixed host
 * lists, scheme and port sets, an IP-literal check and a local-file rule. isAllowedUrl parses the
 * string and hands it to isAllowedUri, which sends file URIs to isAllowedLocalFile and https hosts
 * to isTrustedHost. isTrustedWebUrl is a separate https-only check against a different internal
 * host list, and it backs isRotationDisabled. Hosts and schemes are lowercased before matching.
 */
package com.baidu.dumate.bridge

import android.net.Uri
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.util.WebResourceManager
import java.io.File
import java.net.InetAddress
import java.util.Locale

/**
 * URL 安全校验工具
 * 单例对象，统一管理可信域名白名单、IP 地址检测、URL/URI 校验。
 */
object UrlValidator {

    /**
     * Each suffix starts with a dot so only subdomains match; the bare domain must appear in
     * trustedHosts.
     */
    private val trustedHostSuffixes = listOf(
        ".portal.example",
        ".static-assets.example",
        ".object-storage.example",
        ".assistant.example",
        ".builder-qa.intranet.example",
        ".builder-preview.intranet.example",
        ".builder.example",
        ".apps-builder.example"
    )
    private val trustedHosts = setOf(
        "portal.example",
        "assistant.example",
        "builder.example",
        "apps-builder.example",
        "builder-qa.intranet.example",
        "builder-preview.intranet.example"
    )

    /** WebView 可加载的 URL scheme 白名单，其余 scheme（如 javascript:、content://）一律阻断 */
    private val allowedSchemes = setOf("https", "file")
    // 允许 WebView 加载的本地 HTML 文件名白名单（仅特定名称可触发 JS Bridge）
    private val allowedFileNames = setOf("newUserGuide.html")

    // 允许的端口白名单
    private val allowedPorts = setOf(443, 80)

    // 内部域名白名单（精确匹配）
    private val internalHosts = setOf(
        "admin.cloud.portal.example",
        "verify.cloudqa.portal.example",
        "assistant.example",
        "assistant.intranet.example"
    )
    // 内部域名后缀（通配匹配）
    private val sandboxHostSuffixes = listOf(
        ".assistant.example",
        ".assistant-staging.portal.example"
    )

    fun isTrustedHost(host: String): Boolean {
        if (host in trustedHosts) return true
        // For example "a.builder.example" matches ".builder.example", while "evilbuilder.example"
        // matches neither the exact set nor any suffix.
        return trustedHostSuffixes.any { host.endsWith(it) }
    }

    /**
     * 判断主机字符串是否为 IP 地址（IPv4 或 IPv6）
     * 通过 InetAddress 解析后与原始输入比较；含 ":" 的主机视为 IPv6 地址。
     */
    private fun isIpAddress(host: String): Boolean {
        return try {
            // For an address literal the parsed form matches the input. A host name is resolved to
            // a different address string, so it counts as a name, and a failed lookup also yields
            // false.
            val hostAddr = InetAddress.getByName(host).hostAddress
            hostAddr == host || host.contains(":")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 判断 URL 是否为可信的 https 页面
     * 校验协议（仅 https）、端口（443/80）、IP 地址，以及内部域名白名单 / 后缀。
     */
    fun isTrustedWebUrl(url: String): Boolean {
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
        // Although file is in allowedSchemes, this check accepts https only.
        if (scheme !in allowedSchemes || scheme == "file") return false

        val port = uri.port
        // -1 means the URL carries no explicit port.
        if (port != -1 && port !in allowedPorts) return false

        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        if (host.isEmpty() || isIpAddress(host)) return false

        // 验证主机是否在白名单中（内部域名 / 内部域名后缀）
        if (host in internalHosts) return true
        // Only internalHosts and sandboxHostSuffixes are consulted here, not the trustedHosts
        // lists used by isAllowedUrl.
        if (sandboxHostSuffixes.any { host.endsWith(it) }) return true
        return false
    }

    /**
     * 应用自己的可信页面按竖屏设计，不随设备旋转；其余页面（如外部视频页）允许旋转。
     */
    fun isRotationDisabled(url: String): Boolean = isTrustedWebUrl(url)

    /**
     * 校验 file:// 路径是否在允许的目录和文件名白名单内，防止目录遍历攻击
     *
     *   - 通过 allowedFileNames 白名单限制可加载的文件名
     *   - 通过 canonical 路径 + 精确字符串前缀匹配确保不越出应用数据目录
     */
    fun isAllowedLocalFile(uri: Uri): Boolean {
        val fileUrl = uri.path ?: return false
        return try {
            // canonicalFile resolves "..", "." and symlinks, so the name and prefix checks see the
            // real target path.
            val file = File(fileUrl).canonicalFile
            val name = file.name
            if (name !in allowedFileNames) return false
            // 路径包含 ../ 则 canonicalFile 解析后会逃逸到父目录，前缀匹配将失败并阻断
            val appDataDir = WebResourceManager.getInstance()
                .getRootDirectory(DuMateApplication.getApplicationContext())
                .canonicalFile
            val canonicalPath = file.path
            val appDataPath = appDataDir.path
            // Appending the separator stops a sibling such as ".../root2" from passing as inside
            // ".../root".
            canonicalPath == appDataPath ||
                canonicalPath.startsWith(appDataPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * URI 级别安全校验（解析后校验）。
     * 校验项：协议(https/file)、端口白名单(443/80)、IP 阻断、可信主机名判断
     */
    private fun isAllowedUri(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
        if (scheme !in allowedSchemes) return false
        // File URIs skip the port and host checks entirely.
        if (scheme == "file") return isAllowedLocalFile(uri)

        // 检查端口白名单
        val port = uri.port
        if (port != -1 && port !in allowedPorts) return false

        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        // 空主机名直接阻断
        if (host.isEmpty()) return false
        // IPv4 和 IPv6 地址直接阻断
        if (isIpAddress(host)) return false

        return isTrustedHost(host)
    }

    /**
     * 统一 URL 安全校验入口。
     * 内部将 URL 字符串解析为 Uri 后委托给 isAllowedUri 进行校验。
     */
    fun isAllowedUrl(url: String): Boolean {
        val uri = Uri.parse(url) ?: return false
        return isAllowedUri(uri)
    }
}
