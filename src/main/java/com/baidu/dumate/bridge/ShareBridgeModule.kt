/*
 * Handles two bridge methods sent by a web page. "show" downloads a file through FileDownloader
 * and passes its local URI to the system chooser. "showPanel" goes to handleShowRequest, which
 * reads its fields from params, falling back to the nested "ubc" object. It then takes one of four
 * paths: a text-only panel (showSharePanel), an error, a coroutine lookup of the artifact named by
 * the current page URL, or showShareDialog, which builds the artifact from the request fields.
 * Results go back through WebBridge callbacks keyed by callbackId. currentDialog is shared by the
 * panel methods so that only the latest text panel stays tracked.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.report.ErrorReporter
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.share.WeChatShareService
import com.baidu.dumate.share.ui.SharePanelAction
import com.baidu.dumate.share.ui.SharePanelActionConfig
import com.baidu.dumate.share.ui.SharePanelViews
import com.baidu.dumate.share.ui.ShareDialog
import com.baidu.dumate.share.ui.showShareSheetIfReady
import com.baidu.dumate.util.FileDownloader
import com.baidu.dumate.util.PreviewArtifactCache
import com.baidu.dumate.util.ToastHelper
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLDecoder

/**
 * 分享 Bridge 插件
 *
 * 支持的 method：
 * - show(downloadUrl / previewUrl)：下载文件到本地后调起系统分享面板
 * - showPanel(content / filename / sessionId 等)：弹出通用分享面板（复制链接 / 更多 / 微信 / 朋友圈）或文件分享弹窗
 */
class ShareBridgeModule(private val activity: Activity) : BridgePlugin {

    override val name: String = "share"

    /**
     * One downloader bound to the activity, reused for every "show" request.
     */
    private val fileDownloader = FileDownloader(activity)
    /**
     * Text share panel currently tracked. showSharePanel dismisses it before opening another, and
     * the dismiss listener clears it only while it still refers to that same dialog.
     */
    private var currentDialog: ShareDialog? = null

    /**
     * 根据文件扩展名映射 appType
     */
    private fun toAppType(fileType: String): String? {
        // Matching ignores case, so "PPT" gives "presentation". Any extension not listed gives
        // null, which becomes the bean's fileType.
        return when (fileType.lowercase()) {
            "docx", "doc" -> "document"
            "pptx", "ppt" -> "presentation"
            "xlsx", "xls" -> "spreadsheet"
            "mcp-app" -> "mcp-app"
            else -> null
        }
    }

    /**
     * Dispatches on the method name. Unknown names still get a failure callback that echoes the
     * name.
     */
    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        when (method) {
            "show" -> {
                // downloadUrl wins and previewUrl is used only when downloadUrl is missing or
                // empty. If both are empty, the error is reported and success=false is sent.
                val fileUrl = params.optString("downloadUrl", "").ifEmpty {
                    params.optString("previewUrl", "")
                }.takeIf { it.isNotEmpty() }
                    ?: run {
                        ErrorReporter.reportWithExtras(
                            DuMateApplication.getContext(),
                            "app.chat",
                            "file_url_fail",
                            "分享失败：缺少文件 URL",
                            mapOf("plugin" to "share")
                        )
                        bridge.sendCallback(callbackId, JSONObject()
                            .put("success", false)
                            .put("error", "invalid or missing url"))
                        // Non-local return out of handle through the inline run, so no download is
                        // started.
                        return
                    }
                fileDownloader.download(fileUrl, { result ->
                    ToastHelper.showShareToast(activity, "下载完成: ${result.fileName}")
                    // Uses the MIME type and local path from the download result. The read-grant
                    // flag lets the chosen app open the URI.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = result.mimeType
                        putExtra(Intent.EXTRA_STREAM, Uri.parse(result.localPath))
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    activity.startActivity(Intent.createChooser(shareIntent, "分享"))
                    // Resolved as soon as the chooser is launched, not when the user picks a
                    // target.
                    bridge.resolveSuccess(callbackId)
                }, { kind, error ->
                    val hint = if (kind == FileDownloader.ErrorKind.SAVE_FAIL) "保存失败" else "下载失败"
                    ToastHelper.showShareToast(activity, hint)
                    ErrorReporter.reportWithExtras(
                        DuMateApplication.getContext(),
                        "app.chat",
                        if (kind == FileDownloader.ErrorKind.SAVE_FAIL) "file_save_fail" else "file_download_fail",
                        "分享前${if (kind == FileDownloader.ErrorKind.SAVE_FAIL) "保存" else "下载"}失败：$error",
                        mapOf("plugin" to "share", "url" to fileUrl)
                    )
                    bridge.sendCallback(callbackId, JSONObject()
                        .put("success", false)
                        .put("error", error))
                })
            }
            "showPanel" -> {
                handleShowRequest(params, callbackId, bridge)
            }
            else -> {
                bridge.sendCallback(callbackId, JSONObject()
                    .put("success", false)
                    .put("error", "unknown method: $method"))
            }
        }
    }

    /**
     * 处理 showPanel 请求。
     *
     * - 仅有 content（无任何文件字段）时：弹出通用分享面板（ShareDialog）
     * - 否则弹出文件分享弹窗；文件库页面会先按页面 URL 中的 sessionId/path 获取产物信息
     * - content、filename、sessionId、workId 都为空时：返回错误
     */
    private fun handleShowRequest(params: JSONObject, callbackId: String, bridge: WebBridge) {
        // Each file field prefers the top-level key and falls back to "ubc" when that key is empty
        // or missing. For example, {"ubc":{"filename":"a.pptx"}} yields filename "a.pptx".
        val content = params.optString("content", "")
        val ubcParams = params.optJSONObject("ubc")
        // workId and fileType are read only from "ubc", never from the top level.
        val ubcWorkId = ubcParams?.optString("workId") ?: ""
        val ubcFileType = ubcParams?.optString("fileType") ?: ""

        val filename = params.optString("filename").ifEmpty { ubcParams?.optString("filename") ?: "" }
        val previewUrl = params.optString("previewUrl").ifEmpty { ubcParams?.optString("previewUrl") ?: "" }
        val downloadUrl = params.optString("downloadUrl").ifEmpty { ubcParams?.optString("downloadUrl") ?: "" }
        val sessionId = params.optString("sessionId").ifEmpty { ubcParams?.optString("sessionId") ?: "" }
        // Defaults apply whether "ubc" is absent or just lacks the key. ubcWorkType reads the same
        // "fileType" key as ubcFileType but defaults to "common", while ubcFileType stays raw for
        // toAppType.
        val ubcArea = ubcParams?.optString("area")?.ifEmpty { "sidebar" } ?: "sidebar"
        val ubcWorkType = ubcParams?.optString("fileType")?.ifEmpty { "common" } ?: "common"
        // Accepts either integer 1 or boolean true. Each opt call falls back to its default when
        // the value has the other type.
        val isHtmlRelease = params.optInt("isHTMLRelease", 0) == 1 ||
            params.optBoolean("isHTMLRelease", false)
        // All of these lambdas answer the same callbackId, using the payload keys htmlReleaseUrl,
        // action or activityType, or success=false with an error.
        val onHtmlReleased: (String) -> Unit = { htmlReleaseUrl ->
            bridge.resolveCallback(callbackId, JSONObject().put("htmlReleaseUrl", htmlReleaseUrl))
        }
        val onAction: (String) -> Unit = { action ->
            bridge.resolveCallback(callbackId, JSONObject().put("action", action))
        }
        val successCallback: (String) -> Unit = { activityType ->
            bridge.resolveCallback(callbackId, JSONObject().put("activityType", activityType))
        }
        val failureCallback: (String) -> Unit = { error ->
            bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", error))
        }
        // Closing the sheet is sent as the failure "user cancelled", the same text shareText uses
        // when no target is chosen.
        val onClosed: () -> Unit = {
            failureCallback("user cancelled")
        }
        // "More" goes through shareText so the chosen app's component can come back as
        // activityType.
        val onMore: (String) -> Unit = { shareContent ->
            shareText(shareContent, successCallback, failureCallback)
        }
        // Keeps the preview cache's favorite flag in step with the sheet. A null artifactId is
        // passed as "".
        val onSyncFavorite: (PersonalArtifactBean) -> Unit = { artifact ->
            PreviewArtifactCache.updateArtifactFlag(artifact.artifactId ?: "", artifact.isFavorite)
        }

        // --- 仅有 content：弹出通用分享面板 ---
        if (content.isNotEmpty() && filename.isEmpty() && sessionId.isEmpty() && ubcWorkId.isEmpty()
            && previewUrl.isEmpty() && downloadUrl.isEmpty()) {
            // Taken only when content is present and all five file-related fields are empty.
            showSharePanel(content, ubcParams, callbackId, bridge)
            return
        }

        // A request carrying only previewUrl or downloadUrl, without content, filename, sessionId
        // or workId, still fails here with "missing content".
        if (content.isEmpty() && filename.isEmpty() && sessionId.isEmpty() && ubcWorkId.isEmpty()) {
            bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", "missing content"))
            return
        }

        // Null when the activity is not a LifecycleOwner, which forces the synchronous path at the
        // end.
        val lifecycleScope = (activity as? LifecycleOwner)?.lifecycleScope
        val isFileLibrary = params.optInt("isFileLibrary", 0) == 1 || params.optBoolean("isFileLibrary", false)
        val currentUrl = bridge.getCurrentUrl()
        // Library mode comes either from the params flag or from the page URL containing
        // "isFileLibrary=1".
        val isLockedFileLibrary = isFileLibrary || currentUrl?.contains("isFileLibrary=1") == true
        // sessionId and path are taken from the page URL, not from params. A null URL gives "" and
        // so disables the lookup.
        val currentSessionId = currentUrl.extractQueryParam("sessionId")
        val currentPath = currentUrl.extractQueryParam("path")

        // The lookup runs only when library mode is on, both query values are non-blank and a
        // lifecycle scope exists. Otherwise the request falls through to showShareDialog.
        if (isLockedFileLibrary && currentSessionId.isNotBlank() && currentPath.isNotBlank() && lifecycleScope != null) {
            lifecycleScope.launch {
                // runCatching turns any request exception into null. The merge then lets each
                // non-empty request field override the fetched value.
                val remoteArtifact = runCatching {
                    ArtifactListRequest().getArtifactPreviewByPath(currentSessionId, currentPath)
                }.getOrNull().mergeArtifactFields(filename, sessionId, previewUrl, downloadUrl)
                // Tries the fetched artifact first, then the cached one for the same session and
                // path, each merged with the request fields.
                val artifact = remoteArtifact ?: PreviewArtifactCache.getCachedArtifact(currentSessionId, currentPath)
                    .mergeArtifactFields(filename, sessionId, previewUrl, downloadUrl)
                // The activity may have finished during the suspend call. In that case nothing is
                // shown and no callback is sent.
                if (activity.isFinishing || activity.isDestroyed) return@launch
                if (artifact == null) {
                    // Neither source found anything, so the bean is built from the request fields.
                    // Both resolved flags are true, so favorite and task/add are enabled, unlike
                    // the final fallback.
                    showShareDialog(
                        fileType = ubcFileType,
                        workId = ubcWorkId,
                        sessionId = sessionId,
                        filename = filename,
                        previewUrl = previewUrl,
                        downloadUrl = downloadUrl,
                        isHtmlRelease = isHtmlRelease,
                        onHtmlReleased = onHtmlReleased,
                        onAction = onAction,
                        onFailure = failureCallback,
                        onClosed = onClosed,
                        onMore = onMore,
                        onSyncFavorite = onSyncFavorite,
                        ubcArea = ubcArea,
                        ubcWorkId = ubcWorkId,
                        ubcFileType = ubcWorkType,
                        isFilenameResolved = true,
                        isSessionIdResolved = true
                    )
                } else {
                    // An artifact found by lookup always gets favorite and task/add shown.
                    showShareSheetIfReady(
                        activity = activity,
                        bean = artifact,
                        showFavorite = true,
                        showTaskAndAdd = true,
                        isHTMLRelease = isHtmlRelease,
                        onHtmlReleased = onHtmlReleased,
                        onAction = onAction,
                        onFailure = failureCallback,
                        onClosed = onClosed,
                        onMore = onMore,
                        onFavoriteChanged = onSyncFavorite,
                        ubcArea = ubcArea,
                        ubcWorkId = ubcWorkId,
                        ubcWorkType = ubcWorkType
                    )
                }
            }
            // Returns at once; all answers for this request come from the coroutine.
            return
        }

        // Ordinary path: both resolved flags keep their false defaults, so showFavorite and
        // showTaskAndAdd are passed as false.
        showShareDialog(
            fileType = ubcFileType,
            workId = ubcWorkId,
            sessionId = sessionId,
            filename = filename,
            previewUrl = previewUrl,
            downloadUrl = downloadUrl,
            isHtmlRelease = isHtmlRelease,
            onHtmlReleased = onHtmlReleased,
            onAction = onAction,
            onFailure = failureCallback,
            onClosed = onClosed,
            onMore = onMore,
            onSyncFavorite = onSyncFavorite,
            ubcArea = ubcArea,
            ubcWorkId = ubcWorkId,
            ubcFileType = ubcWorkType
        )
    }

    /**
     * 按传入字段构造产物信息并弹出文件分享弹窗。
     */
    private fun showShareDialog(
        fileType: String,
        workId: String,
        sessionId: String,
        filename: String,
        previewUrl: String,
        downloadUrl: String,
        isHtmlRelease: Boolean,
        onHtmlReleased: (String) -> Unit,
        onAction: (String) -> Unit,
        onFailure: (String) -> Unit,
        onClosed: () -> Unit,
        onMore: (String) -> Unit,
        onSyncFavorite: (PersonalArtifactBean) -> Unit,
        ubcArea: String,
        ubcWorkId: String,
        ubcFileType: String,
        isFilenameResolved: Boolean = false,
        isSessionIdResolved: Boolean = false
    ) {
        // "mcp-app" sets both appType "mcp-app" and source "miaoda". The source check is
        // case-sensitive, so "MCP-APP" gets appType "mcp-app" but source null.
        val appType = toAppType(fileType)
        val appSource = if (fileType == "mcp-app") "miaoda" else null
        // workId becomes artifactId; the rest are copied straight from the request fields.
        val artifact = PersonalArtifactBean(
            artifactId = workId,
            sessionId = sessionId,
            filename = filename,
            fileType = appType,
            previewUrl = previewUrl,
            downloadUrl = downloadUrl,
            source = appSource
        )
        showShareSheetIfReady(
            activity = activity,
            bean = artifact,
            showFavorite = isFilenameResolved,
            showTaskAndAdd = isSessionIdResolved,
            isHTMLRelease = isHtmlRelease,
            onHtmlReleased = onHtmlReleased,
            onAction = onAction,
            onFailure = onFailure,
            onClosed = onClosed,
            onMore = onMore,
            onFavoriteChanged = onSyncFavorite,
            ubcArea = ubcArea,
            ubcWorkId = ubcWorkId,
            ubcWorkType = ubcFileType
        )
    }

    /**
     * 显示通用分享面板（空文件分享路径）。
     * 模态弹窗：复制链接 / 更多 / 微信 / 朋友圈。
     */
    private fun showSharePanel(content: String, ubcParams: JSONObject?, callbackId: String, bridge: WebBridge) {
        // Same defaults as in handleShowRequest: area "sidebar", fileType "common".
        val ubcArea = ubcParams?.optString("area").orEmpty().ifEmpty { "sidebar" }
        val ubcWorkId = ubcParams?.optString("workId").orEmpty()
        val ubcFileType = ubcParams?.optString("fileType").orEmpty().ifEmpty { "common" }

        // Dismisses the previously tracked panel before a new one is inflated.
        currentDialog?.dismissSafely()
        val panelView = activity.layoutInflater.inflate(R.layout.dialog_share_action_panel, null, false)
        val dialog = ShareDialog(activity, panelView)
        val sharePanelViews = SharePanelViews(panelView)
        sharePanelViews.bindPanel(
            SharePanelActionConfig(
                title = activity.getString(R.string.share_panel_title),
                copyLink = SharePanelAction(
                    label = activity.getString(R.string.share_action_copy_link),
                    iconRes = R.drawable.ic_share_copy_link,
                    backgroundRes = R.drawable.bg_share_action_icon
                ) {
                    // Copy-link and "more" report the channel without a name. The two WeChat
                    // actions pass "wechat" or "wechat_timeline".
                    DumateUbcManager.reportShareChannel(ubcArea, ubcWorkId, ubcFileType)
                    val cm = activity.getSystemService(ClipboardManager::class.java)
                    // Copies the whole content string, not only an extracted URL.
                    cm?.setPrimaryClip(ClipData.newPlainText("DuMate", content))
                    ToastHelper.showShareToast(activity, activity.getString(R.string.share_copy_link_success))
                },
                more = SharePanelAction(activity.getString(R.string.share_action_more), R.drawable.ic_share_more, R.drawable.bg_share_action_icon) {
                    DumateUbcManager.reportShareChannel(ubcArea, ubcWorkId, ubcFileType)
                    // Unlike onMore in handleShowRequest, this chooser's result is not observed
                    // and sends no callback.
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, content)
                    }
                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_chooser_title)))
                },
                wechat = SharePanelAction(activity.getString(R.string.share_action_wechat), R.drawable.ic_share_wechat, R.drawable.bg_share_action_icon) {
                    DumateUbcManager.reportShareChannel(ubcArea, ubcWorkId, ubcFileType, "wechat")
                    // The dialog is passed so shareToWeChat can dismiss it only once a link was
                    // found.
                    shareToWeChat(content, WeChatShareService.Scene.SESSION, dialog)
                },
                wechatTimeline = SharePanelAction(activity.getString(R.string.share_action_timeline), R.drawable.ic_share_timeline, R.drawable.bg_share_action_icon) {
                    DumateUbcManager.reportShareChannel(ubcArea, ubcWorkId, ubcFileType, "wechat_timeline")
                    shareToWeChat(content, WeChatShareService.Scene.TIMELINE, dialog)
                },
                onClose = { dialog.dismiss() }
            )
        )
        // The identity check keeps a later panel that already replaced currentDialog from being
        // cleared by this one's dismissal.
        dialog.setOnDismissListener { _ ->
            if (currentDialog === dialog) currentDialog = null
        }
        dialog.show()
        currentDialog = dialog
        // Resolved as soon as the panel shows; taps on its actions send no further callbacks.
        bridge.resolveSuccess(callbackId)
    }

    // ---- 以下为分享辅助方法 ----

    private fun shareText(text: String, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) {
        val systemIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooserIntent = Intent.createChooser(systemIntent, activity.getString(R.string.share_chooser_title))
        // When the activity cannot report chooser results, the chooser is started plainly and
        // neither callback ever runs.
        val webActivity = activity as? DuMateWebActivity
        if (webActivity == null) {
            activity.startActivity(chooserIntent)
            return
        }
        // If EXTRA_CHOSEN_COMPONENT is present, its flattened "package/class" string goes to
        // onSuccess. Null data or no component gives "user cancelled".
        webActivity.launchShareChooser(chooserIntent) { data ->
            val component = data?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
            if (component != null) {
                onSuccess(component.flattenToString())
            } else {
                onFailure("user cancelled")
            }
        }
    }

    private fun shareToWeChat(
        content: String,
        scene: WeChatShareService.Scene,
        dialog: ShareDialog
    ) {
        // When WeChat is missing, only a toast is shown and the panel stays open.
        if (!WeChatShareService.isWeChatInstalled()) {
            ToastHelper.showShareToast(activity, activity.getString(R.string.share_wechat_not_install))
            return
        }
        // Splits on whitespace runs. For "Weekly report <url>" the parts are ["Weekly", "report",
        // <url>], urlIndex is 2 and the title is "Weekly report".
        val parts = Regex("\\s+").split(content).filter { it.isNotEmpty() }
        // 取最后一个 http(s) 片段作为分享链接，其余片段拼成标题
        val urlIndex = parts.indexOfLast { it.startsWith("http://") || it.startsWith("https://") }
        if (urlIndex >= 0) {
            val url = parts[urlIndex]
            // If content is only the URL, the title falls back to the app_name string.
            val title = parts.filterIndexed { index, _ -> index != urlIndex }.joinToString(" ").ifEmpty {
                activity.getString(R.string.app_name)
            }
            // The panel is closed before the share is handed off.
            dialog.dismiss()
            WeChatShareService.shareToWeChat(
                title,
                activity.getString(R.string.share_wechat_subtitle_file),
                url,
                scene
            )
        } else {
            ToastHelper.showShareToast(activity, activity.getString(R.string.share_wechat_failed))
        }
    }

    private fun PersonalArtifactBean?.mergeArtifactFields(
        filename: String,
        sessionId: String,
        previewUrl: String,
        downloadUrl: String
    ): PersonalArtifactBean? {
        // A null receiver stays null, so the elvis chain in the coroutine can fall through to the
        // cache.
        if (this == null) return null
        // For each field, a non-empty argument wins; otherwise the existing value is kept, with
        // null turned into "".
        return copy(
            filename = filename.ifEmpty { this.filename ?: "" },
            sessionId = sessionId.ifEmpty { this.sessionId ?: "" },
            previewUrl = previewUrl.ifEmpty { this.previewUrl ?: "" },
            downloadUrl = downloadUrl.ifEmpty { this.downloadUrl ?: "" }
        )
    }

    private fun String?.extractQueryParam(name: String): String {
        if (this.isNullOrBlank()) return ""
        // Matches the name only at the very start or right after "?" or "&", so "xsessionId=" is
        // not matched. The value runs up to the next "&". The name is put into the pattern
        // unescaped.
        val regex = Regex("(?:^|[?&])${name}=([^&]*)")
        val rawValue = regex.find(this)?.groupValues?.get(1) ?: return ""
        // For "?sessionId=a%20b&path=%2Fd" this gives sessionId "a b" and path "/d". A "+" also
        // decodes to a space.
        return try {
            URLDecoder.decode(rawValue, "UTF-8")
        } catch (e: Throwable) {
            // Any decoding exception, such as from a malformed percent escape, returns the raw
            // undecoded text.
            rawValue
        }
    }
}
