/*
 * Shows the artifact share panel for an activity, first fetching a remote preview to fill in
 * missing URLs when it can. The public entry decides whether a fetch is needed, and both paths
 * then call openShareSheet, which gives SharePanel default handlers for favorite toggling, opening
 * the session, adding the file to a new chat, and the edit guide. The coroutine scope and fragment
 * manager come from casting the activity, so they are null for activities without lifecycle or
 * fragment support. The handlers that need them then report failure or do nothing. Async work
 * checks that the activity is neither finishing nor destroyed before touching the UI or calling
 * back.
 */
package com.baidu.dumate.share.ui

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.activity.AddFilePayload
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.miaoda.presentation.MiaodaEditGuideBottomSheet
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.util.ArtifactDownloader
import com.baidu.dumate.util.ToastHelper
import com.google.gson.JsonElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享面板入口。
 *
 * bean 缺 previewUrl/downloadUrl 且含 sessionId/artifactId 时，先远程拉取 preview 补全字段，
 * 再在 Activity 仍存活时展示面板；否则直接展示。
 */
fun showShareSheetIfReady(
    activity: Activity,
    bean: PersonalArtifactBean,
    showFavorite: Boolean = true,
    showTaskAndAdd: Boolean = true,
    isHTMLRelease: Boolean = false,
    onHtmlReleased: ((String) -> Unit)? = null,
    onAction: ((String) -> Unit)? = null,
    onFailure: ((String) -> Unit)? = null,
    onClosed: (() -> Unit)? = null,
    onMore: ((String) -> Unit)? = null,
    onFavoriteChanged: ((PersonalArtifactBean) -> Unit)? = null,
    ubcArea: String = "",
    ubcWorkId: String = "",
    ubcWorkType: String = ""
) {
    // Handed to the handlers for failure messages; a successful favorite change uses
    // ToastHelper.showToast with string resources instead.
    val toast: (String) -> Unit = { msg -> ToastHelper.showShareToast(activity, msg) }
    // Null unless the activity is a FragmentActivity; the edit guide handler then shows nothing.
    val fragmentManager = (activity as? FragmentActivity)?.supportFragmentManager
    val scope = (activity as? LifecycleOwner)?.lifecycleScope
    val sid = bean.sessionId
    val aid = bean.artifactId
    // A fetch is needed only when both URLs are blank: a bean with previewUrl "x" and no
    // downloadUrl opens directly, unchanged.
    val needsRemote = bean.downloadUrl.isNullOrBlank() && bean.previewUrl.isNullOrBlank()

    // Without a lifecycle scope the fetch is skipped, and the panel opens at once with the
    // incomplete bean.
    if (needsRemote && !sid.isNullOrBlank() && !aid.isNullOrBlank() && scope != null) {
        scope.launch {
            // Any exception from the request becomes null, so a failed fetch falls back to the
            // original bean.
            val preview: PersonalArtifactBean? = runCatching {
                ArtifactListRequest().getArtifactPreview(sid, aid)
            }.getOrNull()
            // Only the two URL fields are merged, and a null field in the preview keeps the bean's
            // own value; every other field comes from the original bean.
            val merged = if (preview != null) {
                bean.copy(
                    previewUrl = preview.previewUrl ?: bean.previewUrl,
                    downloadUrl = preview.downloadUrl ?: bean.downloadUrl
                )
            } else bean
            // The activity may finish while the fetch is suspended; the panel is then silently not
            // shown, and no callback (not even onClosed) fires.
            if (!activity.isFinishing && !activity.isDestroyed) {
                openShareSheet(
                    activity, showFavorite, showTaskAndAdd, isHTMLRelease, onHtmlReleased, onAction, onFailure,
                    onClosed, onMore, ubcArea, ubcWorkId, ubcWorkType, toast, scope, onFavoriteChanged,
                    fragmentManager, merged
                )
            }
        }
    } else {
        openShareSheet(
            activity, showFavorite, showTaskAndAdd, isHTMLRelease, onHtmlReleased, onAction, onFailure,
            onClosed, onMore, ubcArea, ubcWorkId, ubcWorkType, toast, scope, onFavoriteChanged,
            fragmentManager, bean
        )
    }
}

/**
 * 构建分享面板，并注入收藏切换、打开会话、添加到对话、编辑引导的默认实现。
 */
private fun openShareSheet(
    activity: Activity,
    showFavorite: Boolean,
    showTaskAndAdd: Boolean,
    isHTMLRelease: Boolean,
    onHtmlReleased: ((String) -> Unit)?,
    onAction: ((String) -> Unit)?,
    onFailure: ((String) -> Unit)?,
    onClosed: (() -> Unit)?,
    onMore: ((String) -> Unit)?,
    ubcArea: String,
    ubcWorkId: String,
    ubcWorkType: String,
    toast: (String) -> Unit,
    scope: LifecycleCoroutineScope?,
    onFavoriteChanged: ((PersonalArtifactBean) -> Unit)?,
    fragmentManager: FragmentManager?,
    bean: PersonalArtifactBean
) {
    // The panel tells an HTML artifact by its file name, so isHTMLRelease needs no separate switch.
    SharePanel(activity).showSharePanel(
        bean, showFavorite, showTaskAndAdd, showTaskAndAdd, onHtmlReleased, onAction, onFailure, onClosed, onMore,
        ubcArea, ubcWorkId, ubcWorkType,
        // 收藏切换
        { target, onResult ->
            val artifactId = target.artifactId
            // A blank id fails at once without a network call.
            if (artifactId.isNullOrBlank()) {
                toast("收藏失败：无 artifactId")
                onResult(false)
            } else if (scope == null) {
                toast("收藏失败")
                onResult(false)
            } else {
                scope.launch {
                    val result = runCatching {
                        // target.isFavorite is sent as the wanted state, and the success toast
                        // reads the same value, so target must already hold the new state.
                        DuMateApiClient.patchWithRetryDefault(
                            "/session/artifacts/$artifactId",
                            "ArtifactFavorite",
                            mapOf("isFavorite" to target.isFavorite),
                            JsonElement::class.java,
                            apiPath = "/session/artifacts/:artifactID"
                        )
                    }
                    // Any thrown error counts as failure; the response body is ignored.
                    val success = result.isSuccess
                    if (success) {
                        // Runs before the lifecycle check, so the owner learns of the change even
                        // if the activity has gone.
                        onFavoriteChanged?.invoke(target)
                    }
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        if (success) {
                            ToastHelper.showToast(
                                activity,
                                if (target.isFavorite) R.string.file_action_favorited else R.string.file_action_unfavorited
                            )
                        } else {
                            toast("收藏失败")
                        }
                        // Called only while the activity is alive; otherwise the panel never gets
                        // a result.
                        onResult(success)
                    }
                }
            }
        },
        // 打开产物所属会话
        { target ->
            DuMateChatActivity.startChatWithAttachments(
                activity = activity,
                sessionId = target.sessionId ?: "",
                sessionTitle = target.sessionTitle
            )
        },
        // 下载产物后作为附件添加到新对话
        { target, onResult ->
            val url = ArtifactShareHelper.resolveDownloadOrPreviewUrl(target)
            // Both download and preview URLs are missing, so there is nothing to fetch.
            if (url.isNullOrBlank()) {
                toast(activity.getString(R.string.file_add_conversation_no_url))
                onResult(false)
            } else {
                // Falls back to the last path segment, e.g. relativePath "out/report.pdf" gives
                // "report.pdf"; both may be null, and null is passed on.
                val filename = target.filename ?: target.relativePath?.substringAfterLast('/')
                val artifactId = target.artifactId
                if (scope == null) {
                    onResult(false)
                } else {
                    scope.launch {
                        // The download runs off the main thread into the cache dir; a null uri
                        // means it failed.
                        val uri = withContext(Dispatchers.IO) {
                            ArtifactDownloader.downloadArtifact(activity.cacheDir, url, filename)
                        }
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            if (uri == null) {
                                toast(activity.getString(R.string.file_add_conversation_fail))
                                onResult(false)
                            } else {
                                // The downloaded file is passed on with its artifactId as an
                                // attachment to a new chat.
                                DuMateChatActivity.startChatWithAttachments(
                                    activity = activity,
                                    addFiles = listOf(AddFilePayload(uri, artifactId))
                                )
                                onResult(true)
                            }
                        }
                    }
                }
            }
        },
        // 妙搭编辑引导，已展示时不重复弹出
        {
            // The tag lookup stops repeated taps from stacking guide sheets; with no fragment
            // manager nothing is shown.
            if (fragmentManager != null && fragmentManager.findFragmentByTag("miaoda_edit_guide_sheet") == null) {
                MiaodaEditGuideBottomSheet().show(fragmentManager, "miaoda_edit_guide_sheet")
            }
        }
    )
}
