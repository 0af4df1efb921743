/*
 * Lets the web page download a file after the user agrees in a native dialog. handle routes "file"
 * to downloadFile, which checks the url and shows a confirm dialog on the UI thread. Only the
 * positive button calls performDownload, which hands the url to FileDownloader. performDownload
 * turns the downloader's success or error result into a toast and one bridge callback for the JS
 * side, and it also files an error report on failure.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.app.AlertDialog
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.util.FileDownloader
import com.baidu.dumate.util.ToastHelper
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject
import app.report.ErrorReporter

/**
 * 文件下载桥接插件 — JS 方法: [file]
 * name = "download"
 *
 * 处理逻辑：
 * 1. 校验 URL 参数
 * 2. 弹出 Android 原生 AlertDialog 让用户选择
 * 3. 用户确认后交给 [FileDownloader] 下载
 * 4. 通过 resolveCallback 将本地路径和文件名回传给 JS
 */
class FileDownloadBridge(private val activity: Activity) : BridgePlugin {

    override val name: String = "download"

    /**
     * One downloader is created per plugin and reused for every download request.
     */
    private val downloader = FileDownloader(activity)

    override fun handle(
        method: String,
        params: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        when (method) {
            "file" -> downloadFile(params, callbackId, bridge)
            else -> {
                bridge.sendCallback(
                    callbackId,
                    JSONObject().put("success", false)
                        .put("error", "unknown method: $method")
                )
            }
        }
    }

    fun downloadFile(
        params: JSONObject,
        callbackId: String,
        bridge: WebBridge
    ) {
        val url = params.optString("url", "")
        // An empty or absent url is reported and rejected before any dialog is built, so the user
        // is never asked about a request that has nothing to download.
        if (url.isEmpty()) {
            ErrorReporter.reportWithExtras(
                DuMateApplication.getContext(),
                "app.chat",
                "file_url_fail",
                "下载失败：缺少 URL 参数",
                mapOf("plugin" to "download")
            )
            bridge.sendCallback(
                callbackId,
                JSONObject().put("success", false).put("error", "invalid or missing url")
            )
            return
        }

        // 提取域名用于弹窗展示
        val domain = url.toHttpUrlOrNull()?.host ?: ""

        // Dialogs have to be built and shown on the main thread, so the dialog is posted there
        // whatever thread calls downloadFile; an unparsable url gives a null host, hence an empty
        // domain and the generic question.
        activity.runOnUiThread {
            // The dialog is not cancelable, so back or an outside tap cannot close it; the only
            // ways out are the two buttons, and each button sends one callback.
            AlertDialog.Builder(activity)
                .setTitle("文件下载")
                .setMessage(
                    if (domain.isNotEmpty()) "是否下载来自 $domain 的文件？"
                    else "是否下载该文件？"
                )
                .setNegativeButton("取消") { _, _ ->
                    bridge.sendCallback(
                        callbackId,
                        JSONObject().put("success", false).put("error", "user cancelled")
                    )
                }
                .setPositiveButton("下载") { _, _ ->
                    performDownload(url, callbackId, bridge)
                }
                .setCancelable(false)
                .show()
        }
    }

    fun performDownload(
        url: String,
        callbackId: String,
        bridge: WebBridge
    ) {
        // Success resolves the callback with the local path and file name; failure sends success
        // false with the downloader's error text as the error.
        downloader.download(
            url,
            { result ->
                val toastMsg = if (result.isMedia) "已保存到相册" else "下载完成: ${result.fileName}"
                // Media results are described as saved to the album; other files show their file
                // name in the toast.
                ToastHelper.showShareToast(activity, toastMsg)
                bridge.resolveCallback(callbackId, JSONObject().apply {
                    put("localPath", result.localPath)
                    put("fileName", result.fileName)
                })
            },
            { errorKind, error ->
                val isSaveFail = errorKind == FileDownloader.ErrorKind.SAVE_FAIL
                // Only SAVE_FAIL counts as a save failure and every other ErrorKind is treated as
                // a download failure, e.g. a SAVE_FAIL error gets the save-failure toast and
                // report key file_save_fail.
                val userMsg = if (isSaveFail) "保存失败" else "下载失败"
                ToastHelper.showShareToast(activity, userMsg)
                val fullKey = if (isSaveFail) "file_save_fail" else "file_download_fail"
                ErrorReporter.reportWithExtras(
                    DuMateApplication.getContext(),
                    "app.chat",
                    fullKey,
                    "${if (isSaveFail) "保存失败" else "下载失败"}：$error",
                    mapOf("plugin" to "download", "url" to url)
                )
                bridge.sendCallback(callbackId, JSONObject().put("success", false).put("error", error))
            }
        )
    }
}
