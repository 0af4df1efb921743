/*
 * Builds and shows a share dialog for one personal artifact, with WeChat chat and timeline
 * sharing, link copying, a system share sheet, favoriting, downloading, editing on PC, opening the
 * task and adding to a conversation. showSharePanel derives flags from the bean and, for non-HTML
 * files, starts resolving a share URL in the background before binding each button. URL-based
 * actions go through withShareUrl, which disables the buttons, shows a loading toast and awaits
 * the URL, then either runs the action or shows a failure message. A companion weak reference
 * keeps at most one panel displayed across instances. Dismissal cancels pending URL work and calls
 * onDismiss only when no action closed the panel.
 */
package com.baidu.dumate.share.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.share.WeChatShareService
import com.baidu.dumate.util.FileDownloader
import com.baidu.dumate.util.ToastHelper
import com.baidu.dumate.widget.FileNameFormatter
import com.baidu.ubc.UbcLogger
import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SharePanel(
    private val activity: Activity
) {
    /**
     * Shared across all SharePanel instances so opening a new panel can close the previous one. It
     * is held weakly so it does not keep a closed dialog or its activity alive.
     */
    companion object {
        private var currentDialog: WeakReference<ShareDialog>? = null
    }

    private fun applyFavoriteState(favoriteIcon: ImageView, isFavorited: Boolean, favoriteText: TextView) {
        favoriteIcon.isSelected = isFavorited
        favoriteText.setText(if (isFavorited) R.string.file_action_favorited else R.string.file_action_favorite)
    }

    /**
     * Returns a handle so callers can dismiss the loading toast when work finishes; the default
     * message is the publishing text used while a share URL is resolved.
     */
    private fun showToast(@StringRes resId: Int = R.string.file_share_publishing): ToastHelper.ToastHandle? {
        return ToastHelper.createShareToast(activity, resId)
    }

    private fun showMessage(message: String, onShown: (() -> Unit)? = null) {
        ToastHelper.showShareToast(activity, message, onShown)
    }

    private fun bindClick(root: View, id: Int, onClick: () -> Unit) {
        root.findViewById<View>(id).setOnClickListener { onClick() }
    }

    /**
     * Hides the view with GONE when show is false. A disabled button is dimmed to 40% alpha, and
     * its listener checks the enabled value captured here, so it ignores clicks whatever the
     * view's enabled state becomes later.
     */
    private fun setupButton(root: View, id: Int, show: Boolean, enabled: Boolean, onClick: () -> Unit) {
        val target = root.findViewById<View>(id)
        target.visibility = if (show) View.VISIBLE else View.GONE
        target.setEnabled(enabled)
        target.alpha = if (enabled) 1f else 0.4f
        target.setOnClickListener {
            if (enabled) {
                onClick()
            }
        }
    }

    /**
     * Accepts a null handle, for when no toast was created, and skips toasts that are no longer
     * showing.
     */
    private fun dismissToast(toastHandle: ToastHelper.ToastHandle?) {
        if (toastHandle != null && toastHandle.isShowing()) {
            toastHandle.dismiss()
        }
    }

    fun showSharePanel(
        bean: PersonalArtifactBean,
        showFavoriteOption: Boolean,
        showShareTaskOption: Boolean,
        showAddConversationOption: Boolean,
        onHtmlReleased: ((url: String) -> Unit)?,
        onAction: ((shareType: String) -> Unit)?,
        onFailure: ((errorMessage: String) -> Unit)?,
        onDismiss: (() -> Unit)?,
        onMore: ((url: String) -> Unit)?,
        ubcArea: String,
        ubcWorkId: String,
        ubcWorkType: String,
        onFavorite: ((PersonalArtifactBean, (Boolean) -> Unit) -> Unit)?,
        onViewInTask: ((PersonalArtifactBean) -> Unit)?,
        onAddToConversation: ((PersonalArtifactBean, (Boolean) -> Unit) -> Unit)?,
        onPcEdit: (() -> Unit)?
    ) {
        // Nothing is inflated or logged for a destroyed activity.
        if (activity.isDestroyed) return

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_two_row_panel, null, false)
        val dialog = ShareDialog(activity, dialogView)
        // Closes any panel still displayed from an earlier call before recording this one as
        // current.
        currentDialog?.get()?.takeIf { it.isDisplayed() }?.dismissNow()
        currentDialog = WeakReference(dialog)
        val contentView = dialogView.findViewById<View>(R.id.shareTwoRowContent)

        // Prefers the bean's filename, else the last segment of relativePath, e.g.
        // "docs/a/report.pdf" gives "report.pdf", else an empty string.
        val filename = bean.filename ?: bean.relativePath?.substringAfterLast('/') ?: ""
        val prefetchedDownloadUrl: String? = ArtifactShareHelper.resolveDownloadUrl(bean)
        val hasPrefetchedUrl = !prefetchedDownloadUrl.isNullOrBlank()
        val lifecycleOwner = activity as? LifecycleOwner
        val lifecycleScope = lifecycleOwner?.lifecycleScope
        val isMiaoda = bean.source == "miaoda" || bean.fileType == "mcp-app"
        // trimStart removes every leading dot, so ".pdf" becomes "pdf"; when the bean has no
        // extension the ubc work type is used instead.
        val normalizedExtension = bean.fileExtension?.trimStart('.') ?: ubcWorkType
        val isPreviewable = FileNameFormatter.isEditableOnPc(filename, normalizedExtension)
        // miaoda items never show download and always show edit on PC, whatever their extension.
        val showDownload = !isMiaoda
        val showEditOnPc = isPreviewable || isMiaoda
        val isHtmlFile = filename.endsWith(".html", ignoreCase = true) || filename.endsWith(".htm", ignoreCase = true)
        // For non-HTML files the share URL is resolved at once, so it may be ready before a button
        // is tapped. HTML files are resolved only on click, and each click calls shareArtifact
        // anew. Without a lifecycle scope nothing is prefetched.
        val shareResultDeferred = if (lifecycleScope != null && !isHtmlFile) {
            lifecycleScope.async { ArtifactShareHelper.shareArtifact(bean, prefetchedDownloadUrl, onHtmlReleased) }
        } else {
            null
        }
        var dismissedByAction = false
        // The identity check keeps a later dismissal of an older dialog from clearing the
        // reference to a newer one. Pending prefetch work is cancelled, and onDismiss fires only
        // when no action set dismissedByAction first.
        dialog.setOnDismissListener {
            if (currentDialog?.get() === dialog) currentDialog = null
            shareResultDeferred?.cancel()
            if (!dismissedByAction) {
                onDismiss?.invoke()
            }
        }
        // Holds the enabled states recorded by the first disable call; null means the buttons are
        // not currently held disabled.
        var shareButtonsSnapshot: Map<Int, Boolean>? = null
        // Disabling stores each button's enabled state so that enabling can restore it.
        fun toggleShareItemButtons(enable: Boolean) {
            val buttonIds = listOf(
                R.id.shareTwoWechat,
                R.id.shareTwoTimeline,
                R.id.shareTwoCopy,
                R.id.shareTwoMore,
                R.id.shareTwoFavorite,
                R.id.shareTwoDownload,
                R.id.shareTwoPcEdit,
                R.id.shareTwoTask,
                R.id.shareTwoAdd
            )
            if (!enable) {
                // A second disable while already disabled is ignored, so the snapshot keeps the
                // original states instead of all-false ones. Enabling restores exactly those
                // states and clears the snapshot; enabling with no snapshot only clears it.
                if (shareButtonsSnapshot != null) return
                shareButtonsSnapshot = buttonIds.associateWith { id ->
                    contentView.findViewById<View>(id).isEnabled
                }
                buttonIds.forEach { id ->
                    contentView.findViewById<View>(id).isEnabled = false
                }
            } else {
                val snapshot = shareButtonsSnapshot
                if (snapshot != null) {
                    snapshot.forEach { (id, enabled) ->
                        contentView.findViewById<View>(id).isEnabled = enabled
                    }
                }
                shareButtonsSnapshot = null
            }
        }

        dialogView.findViewById<TextView>(R.id.shareTwoTitle).text =
            activity.getString(R.string.share_panel_title)
        dialogView.findViewById<View>(R.id.shareTwoClose).setOnClickListener { dialog.dismiss() }

        // Copy link and more put this label, a fixed prefix plus the filename, in front of the URL
        // with a space; with a blank filename the bare URL is shared.
        val contentLabel = if (filename.isBlank()) "" else "【示例应用】$filename"
        UbcLogger.logSharePanelShow(ubcWorkId, ubcWorkType)

        // Exposure is always logged for the four link items, and for download and edit_to_pc only
        // when they are shown; the favorite, task and add rows are not logged here.
        val exposureItems = buildList {
            add("wechat")
            add("wechat_timeline")
            add("copy_link")
            add("more")
            if (showDownload) add("download")
            if (showEditOnPc) add("edit_to_pc")
        }
        exposureItems.forEach { itemId ->
            UbcLogger.logShareItemShow(itemId, ubcWorkId, ubcWorkType)
        }

        // HTML files get a publish failure text whose argument is failReason plus a fixed suffix,
        // or empty when failReason is null or blank. Other files get a generic link fetch failure.
        fun buildFailureMessage(result: ShareUrlResult): String =
            if (isHtmlFile) {
                val reason = result.failReason?.takeIf { it.isNotBlank() }?.let { it + "原因" } ?: ""
                activity.getString(R.string.file_share_publish_fail, reason)
            } else {
                activity.getString(R.string.file_share_link_fetch_fail)
            }

        // Without a lifecycle scope the target runs at once with the prefetched download URL, or
        // an empty string when there is none, with no loading toast and no URL check.
        fun withShareUrl(target: (String) -> Unit) {
            if (lifecycleScope == null) {
                target(prefetchedDownloadUrl ?: "")
                return
            }
            lifecycleScope.launch {
                // Buttons stay disabled for the whole lookup so repeated taps cannot start
                // parallel share flows.
                toggleShareItemButtons(false)
                val loadingToast = showToast()
                val startTime = SystemClock.uptimeMillis()
                try {
                    // Uses the prefetched result when one was started, otherwise resolves it now.
                    // Cancellation, including the dismiss listener cancelling the prefetch, is
                    // rethrown so the coroutine stops.
                    val result = try {
                        shareResultDeferred?.await()
                            ?: ArtifactShareHelper.shareArtifact(bean, prefetchedDownloadUrl, onHtmlReleased)
                    } catch (e: CancellationException) {
                        throw e
                    }
                    // Keep the loading toast visible for at least 600 ms.
                    val elapsed = SystemClock.uptimeMillis() - startTime
                    // For example, a result after 150 ms waits another 450 ms, while one after 800
                    // ms continues at once.
                    if (elapsed < 600L) {
                        delay(600L - elapsed)
                    }
                    withContext(Dispatchers.Main) {
                        dismissToast(loadingToast)
                        // If the activity is closing, the action is skipped and the buttons stay
                        // disabled.
                        if (activity.isFinishing || activity.isDestroyed) return@withContext
                        // Only a URL accepted by isHttpUrl counts as success. A null or other URL
                        // shows the failure message, and the buttons are re-enabled only once that
                        // message has been shown.
                        val url = result.url?.takeIf { ArtifactShareHelper.isHttpUrl(it) }
                        if (url == null) {
                            showMessage(buildFailureMessage(result)) { toggleShareItemButtons(true) }
                            return@withContext
                        }
                        toggleShareItemButtons(true)
                        target(url)
                    }
                } finally {
                    // Also removes the toast when the coroutine is cancelled or shareArtifact
                    // throws.
                    dismissToast(loadingToast)
                }
            }
        }

        bindClick(contentView, R.id.shareTwoWechat) {
            UbcLogger.logShareItemClick(ubcArea, ubcWorkId, ubcWorkType, "wechat")
            // WeChat availability is checked only after the URL resolves. When it is missing, the
            // panel stays open and onFailure receives "wechat not installed".
            withShareUrl { finalUrl ->
                if (!WeChatShareService.isWeChatInstalled()) {
                    showMessage(activity.getString(R.string.share_wechat_not_install))
                    onFailure?.invoke("wechat not installed")
                    return@withShareUrl
                }
                // Set before dismiss so the dismiss listener does not also call onDismiss. An
                // empty filename is replaced by the app name as the share title.
                dismissedByAction = true
                dialog.dismiss()
                val finalFilename = if (filename.isEmpty()) activity.getString(R.string.app_name) else filename
                // The callback reports "wechat" to onAction on success and "user cancelled" to
                // onFailure on any failure.
                WeChatShareService.shareToWeChat(
                    finalFilename,
                    activity.getString(R.string.share_wechat_subtitle_file),
                    finalUrl,
                    WeChatShareService.Scene.SESSION
                ) { success ->
                    if (success) {
                        onAction?.invoke("wechat")
                    } else {
                        onFailure?.invoke("user cancelled")
                    }
                }
            }
        }
        bindClick(contentView, R.id.shareTwoTimeline) {
            UbcLogger.logShareItemClick(ubcArea, ubcWorkId, ubcWorkType, "wechat_timeline")
            // Same flow as the chat share but in the timeline scene, reporting "wechatTimeline" to
            // onAction while logging "wechat_timeline".
            withShareUrl { finalUrl ->
                if (!WeChatShareService.isWeChatInstalled()) {
                    showMessage(activity.getString(R.string.share_wechat_not_install))
                    onFailure?.invoke("wechat not installed")
                    return@withShareUrl
                }
                dismissedByAction = true
                dialog.dismiss()
                val finalFilename = if (filename.isEmpty()) activity.getString(R.string.app_name) else filename
                WeChatShareService.shareToWeChat(
                    finalFilename,
                    activity.getString(R.string.share_wechat_subtitle_file),
                    finalUrl,
                    WeChatShareService.Scene.TIMELINE
                ) { success ->
                    if (success) {
                        onAction?.invoke("wechatTimeline")
                    } else {
                        onFailure?.invoke("user cancelled")
                    }
                }
            }
        }
        bindClick(contentView, R.id.shareTwoCopy) {
            UbcLogger.logShareItemClick(ubcArea, ubcWorkId, ubcWorkType, "copy_link")
            withShareUrl { baseUrl ->
                val copyUrl = if (contentLabel.isBlank()) baseUrl else "$contentLabel $baseUrl"
                val clipboard = activity.getSystemService(ClipboardManager::class.java)
                // The clipboard service may be null; then nothing is copied, but the success
                // message, dismissal and onAction still run.
                clipboard?.setPrimaryClip(ClipData.newPlainText("DuMate", copyUrl))
                showMessage(activity.getString(R.string.share_copy_link_success))
                dismissedByAction = true
                dialog.dismiss()
                onAction?.invoke("copyLink")
            }
        }
        bindClick(contentView, R.id.shareTwoMore) {
            UbcLogger.logShareItemClick(ubcArea, ubcWorkId, ubcWorkType, "more")
            withShareUrl { baseUrl ->
                val moreUrl = if (contentLabel.isBlank()) baseUrl else "$contentLabel $baseUrl"
                dismissedByAction = true
                dialog.dismiss()
                // A supplied onMore receives the labeled URL; otherwise a plain-text ACTION_SEND
                // chooser is started with it.
                if (onMore != null) {
                    onMore(moreUrl)
                } else {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, moreUrl)
                    }
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_chooser_title)))
                }
            }
        }

        run {
            val row = contentView.findViewById<View>(R.id.shareTwoFavorite)
            val icon = contentView.findViewById<ImageView>(R.id.shareTwoFavoriteIcon)
            val label = contentView.findViewById<TextView>(R.id.shareTwoFavoriteText)
            // Local state tracks the favorite flag because the bean itself is never changed;
            // onFavorite gets a copy with the new value.
            var isFavorited = bean.isFavorite
            applyFavoriteState(icon, isFavorited, label)
            val favoriteEnabled = onFavorite != null
            row.visibility = if (showFavoriteOption) View.VISIBLE else View.GONE
            // Visibility and enabled state are set separately, so a shown row without onFavorite
            // is dimmed and ignores clicks.
            row.isEnabled = favoriteEnabled
            row.alpha = if (favoriteEnabled) 1f else 0.4f
            // The update is optimistic: the icon flips at once, and further clicks are ignored
            // until the callback arrives; on failure it flips back. For example, starting
            // unfavorited, a click shows favorited and sends isFavorite = true; a false result
            // restores the unfavorited look.
            var isFavoriteRequestPending = false
            row.setOnClickListener {
                if (!favoriteEnabled || isFavoriteRequestPending) return@setOnClickListener
                val nextFavorited = !isFavorited
                isFavoriteRequestPending = true
                isFavorited = nextFavorited
                applyFavoriteState(icon, isFavorited, label)
                onFavorite?.invoke(bean.copy(isFavorite = nextFavorited)) { success ->
                    isFavoriteRequestPending = false
                    if (!success) {
                        isFavorited = !isFavorited
                        applyFavoriteState(icon, isFavorited, label)
                    }
                }
            }
        }

        // Enabled only when a download URL was resolved, which is what makes the non-null
        // assertion below hold. The panel stays open during the download, with all buttons
        // disabled until a callback arrives.
        setupButton(contentView, R.id.shareTwoDownload, showDownload, hasPrefetchedUrl) {
            UbcLogger.logDownloadClick(ubcWorkId, ubcWorkType)
            toggleShareItemButtons(false)
            val toast = showToast(R.string.file_downloading)
            val downloader = FileDownloader(activity)
            downloader.download(prefetchedDownloadUrl!!, { _ ->
                if (activity.isFinishing || activity.isDestroyed) return@download
                dismissToast(toast)
                toggleShareItemButtons(true)
                showMessage(activity.getString(R.string.file_download_success))
                onAction?.invoke("download")
            }, { errorKind, _ ->
                if (activity.isFinishing || activity.isDestroyed) return@download
                dismissToast(toast)
                toggleShareItemButtons(true)
                val message = if (errorKind == FileDownloader.ErrorKind.SAVE_FAIL) {
                    activity.getString(R.string.file_download_save_fail)
                } else {
                    activity.getString(R.string.file_download_fail)
                }
                showMessage(message)
                onFailure?.invoke(message)
            }, false)
        }
        // Enabled only when onPcEdit is provided; onAction reports "editOnPc" before onPcEdit
        // runs.
        setupButton(contentView, R.id.shareTwoPcEdit, showEditOnPc, onPcEdit != null) {
            UbcLogger.logPcEditClick(ubcWorkId, ubcWorkType)
            dismissedByAction = true
            dialog.dismiss()
            onAction?.invoke("editOnPc")
            onPcEdit?.invoke()
        }
        // Enabled only with a callback and a non-empty sessionId; no onAction is reported for this
        // button.
        setupButton(
            contentView,
            R.id.shareTwoTask,
            showShareTaskOption,
            onViewInTask != null && !bean.sessionId.isNullOrEmpty()
        ) {
            dismissedByAction = true
            dialog.dismiss()
            onViewInTask?.invoke(bean)
        }
        // Shown under its own flag, but never for miaoda items. The panel closes
        // only when the add succeeds.
        setupButton(contentView, R.id.shareTwoAdd, showAddConversationOption && !isMiaoda, onAddToConversation != null && hasPrefetchedUrl) {
            // A failed add leaves dismissedByAction unset, so a later close by the user still
            // calls onDismiss.
            onAddToConversation?.invoke(bean) { success ->
                if (success) {
                    dismissedByAction = true
                    dialog.dismiss()
                }
            }
        }
        // Shown only after every listener is bound.
        dialog.show()
    }
}
