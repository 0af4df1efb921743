/*
 * Builds a long-press popup for one file artifact and sends each tapped row either to a caller
 * callback or to the download and share logic in this class. showMenu inflates the layout and
 * binds the favorite and task rows. It also enables, dims or hides rows based on which URLs the
 * artifact has and its source, then places the window inside the screen edges. Every row handler
 * dismisses the popup before it acts. shareFile picks a URL strategy, and each of its branches
 * ends in showSharePanel, whose actions ask for a resolved URL before they copy a link, open the
 * system chooser or share to WeChat.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.baidu.dumate.R
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.share.WeChatShareService
import com.baidu.dumate.share.ui.ArtifactShareHelper
import com.baidu.dumate.share.ui.SharePanelAction
import com.baidu.dumate.share.ui.SharePanelActionConfig
import com.baidu.dumate.share.ui.SharePanelViews
import com.baidu.dumate.share.ui.ShareDialog
import com.baidu.dumate.share.ui.ShareUrlResult
import com.baidu.dumate.util.FileDownloader
import com.baidu.dumate.util.ToastHelper
import com.baidu.dumate.widget.FileNameFormatter

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Long-press popup menu for file items.
 * Encapsulates popup display, data binding, interaction handling, and file action logic.
 */
class FileActionMenu(
    private val activity: Activity,
    bean: PersonalArtifactBean,
    private val onFavoriteToggle: (PersonalArtifactBean) -> Unit,
    private val onViewInTask: (PersonalArtifactBean) -> Unit,
    private val onAddToConversation: (PersonalArtifactBean) -> Unit,
    private val onPcEdit: (() -> Unit)?
) {
    /**
     * This is a var because the favorite handler replaces it with a copy whose flag is flipped.
     * Callbacks and the share and download code all read this field, so they see the updated
     * favorite state.
     */
    private var artifact: PersonalArtifactBean = bean

    /**
     * showMenu sets this and dismissMenu clears it, so null means no menu from this instance is
     * showing.
     */
    private var popupWindow: PopupWindow? = null

    // Callback invoked when popup is dismissed
    private var dismissCallback: (() -> Unit)? = null

    /**
     * The callback is read only when the popup's dismiss listener fires. Setting it at any time
     * before the popup closes is enough for it to run.
     */
    fun setDismissCallback(callback: (() -> Unit)?) { dismissCallback = callback }

    fun showMenu(x: Float, y: Float, anchor: View) {
        val menuView = LayoutInflater.from(activity)
            .inflate(R.layout.menu_file_actions, null)

        bindFavoriteState(menuView)
        bindTaskItem(menuView)

        // An artifact is downloadable with a download or preview URL, and shareable with either of
        // those or a PDF or edit URL. For example, an artifact with only pdfUrl gets Share
        // enabled, while Download and add-to-conversation are dimmed.
        val hasDownloadUrl = !artifact.downloadUrl.isNullOrBlank() || !artifact.previewUrl.isNullOrBlank()
        val hasShareableUrl = hasDownloadUrl || !artifact.pdfUrl.isNullOrBlank() || !artifact.editUrl.isNullOrBlank()
        setActionsEnabled(menuView, hasDownloadUrl, hasShareableUrl)

        val isMiaoda = artifact.source == "miaoda"
        // A null or blank filename falls back to the last segment of relativePath ("docs/a.docx"
        // gives "a.docx"), then to an empty string. The extension is passed without its leading
        // dot.
        val filename = artifact.filename?.takeIf { it.isNotBlank() }
            ?: artifact.relativePath?.substringAfterLast('/') ?: ""
        val isEditable = FileNameFormatter.isEditable(filename, artifact.fileExtension?.trimStart('.'))
        // The PC edit row can only appear when an onPcEdit callback was supplied.
        bindActionVisibility(menuView, isMiaoda, isEditable, onPcEdit != null)

        // Click handlers
        menuView.findViewById<View>(R.id.menuFavorite).setOnClickListener {
            // The flag is flipped before the callback runs, so the caller receives the artifact in
            // its new favorite state.
            artifact = artifact.copy(isFavorite = !artifact.isFavorite)
            dismissMenu(); onFavoriteToggle(artifact)
        }
        menuView.findViewById<View>(R.id.menuPcEdit).setOnClickListener {
            dismissMenu(); onPcEdit?.invoke()
        }
        // Download and conversation listeners are attached only when a URL exists. Otherwise
        // setActionsEnabled has already disabled and dimmed those rows, and they get no handler.
        if (hasDownloadUrl) {
            menuView.findViewById<View>(R.id.menuDownload).setOnClickListener {
                dismissMenu(); downloadFile()
            }
            menuView.findViewById<View>(R.id.menuConversation).setOnClickListener {
                dismissMenu(); onAddToConversation(artifact)
            }
        }
        if (hasShareableUrl) {
            menuView.findViewById<View>(R.id.menuShare).setOnClickListener {
                dismissMenu(); shareFile()
            }
        }
        menuView.findViewById<View>(R.id.menuTask).setOnClickListener {
            dismissMenu(); onViewInTask(artifact)
        }

        // 202dp is the same width computeMenuY measures the content at, so the measured height
        // matches the shown layout.
        val popupWidth = dpToPx(202)
        popupWindow = PopupWindow(menuView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = true
            isFocusable = true
            elevation = 0f
            setOnDismissListener { dismissCallback?.invoke() }
            // A touch outside the menuCard bounds dismisses the menu and is consumed. A touch
            // inside returns false, so the rows still get their clicks.
            contentView.setOnTouchListener { _, event ->
                val menuCard = menuView.findViewById<View>(R.id.menuCard)
                val inCard = menuCard != null &&
                    event.x >= menuCard.left && event.x < menuCard.right &&
                    event.y >= menuCard.top && event.y < menuCard.bottom
                if (!inCard) { dismissMenu(); true } else false
            }
        }

        // The clamped point is then shifted 20dp left and 14dp up to get the window origin passed
        // to showAtLocation.
        val finalX = computeMenuX(x, menuView)
        val finalY = computeMenuY(y, menuView)
        popupWindow?.showAtLocation(
            activity.window.decorView, Gravity.NO_GRAVITY,
            finalX - dpToPx(20), finalY - dpToPx(14)
        )
        // Haptic feedback fires only after the popup has been shown.
        anchor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    // ---- Share logic ----

    fun shareText(text: String) {
        // Wraps a plain-text send intent in a chooser titled from resources. No result comes back.
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }.also { activity.startActivity(Intent.createChooser(it, activity.getString(R.string.share_chooser_title))) }
    }

    private fun dismissLoadingToast(handle: ToastHelper.ToastHandle?) {
        // A null handle, or one that is no longer showing, is left untouched.
        if (handle?.isShowing() == true) handle.dismiss()
    }

    private fun showToast(text: String) {
        ToastHelper.showShareToast(activity, text)
    }

    /**
     * The default message is the publishing text, and downloadFile passes its own. The returned
     * handle should later go to dismissLoadingToast.
     */
    fun showLoadingToast(@StringRes messageRes: Int = R.string.file_share_publishing): ToastHelper.ToastHandle? {
        return ToastHelper.createShareToast(activity, messageRes)
    }

    /**
     * Builds and shows the share dialog. Each action goes through resolveShareUrl, which calls
     * back with the URL to use. Callers decide whether that happens at once or after an async
     * publish, and they drop repeated taps by not calling back.
     */
    private fun showSharePanel(
        filename: String,
        onDismissExtra: (() -> Unit)?,
        resolveShareUrl: ((String) -> Unit) -> Unit
    ) {
        val panelView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_action_panel, null, false)
        val dialog = ShareDialog(activity, panelView)
        val panel = SharePanelViews(panelView)

        val panelTitle = activity.getString(R.string.share_panel_title)
        val copyAction = SharePanelAction(
            activity.getString(R.string.share_action_copy_link),
            R.drawable.ic_share_copy_link,
            R.drawable.bg_share_action_icon
        ) {
            resolveShareUrl { url ->
                val text = if (filename.isNotBlank()) "\u3010\u793a\u4f8b\u52a9\u624b\u3011$filename $url" else url
                val clipboard = activity.getSystemService(ClipboardManager::class.java)
                clipboard?.setPrimaryClip(ClipData.newPlainText("ExampleApp", text))
                showToast(activity.getString(R.string.share_copy_link_success))
                dialog.dismiss()
            }
        }
        val moreAction = SharePanelAction(
            activity.getString(R.string.share_action_more),
            R.drawable.ic_share_more,
            R.drawable.bg_share_action_icon
        ) {
            resolveShareUrl { url ->
                val text = if (filename.isNotBlank()) "\u3010\u793a\u4f8b\u52a9\u624b\u3011$filename $url" else url
                // The dialog closes before the system chooser opens with the same text as the copy
                // action.
                dialog.dismiss()
                shareText(text)
            }
        }
        val wechatAction = SharePanelAction(
            activity.getString(R.string.share_action_wechat),
            R.drawable.ic_share_wechat,
            R.drawable.bg_share_action_icon
        ) {
            // The WeChat actions leave dismissal to shareToWeChat, so the panel stays open when
            // WeChat is missing.
            resolveShareUrl { url -> shareToWeChat(url, filename, WeChatShareService.Scene.SESSION, dialog) }
        }
        val timelineAction = SharePanelAction(
            activity.getString(R.string.share_action_timeline),
            R.drawable.ic_share_timeline,
            R.drawable.bg_share_action_icon
        ) {
            resolveShareUrl { url -> shareToWeChat(url, filename, WeChatShareService.Scene.TIMELINE, dialog) }
        }

        panel.bindPanel(
            SharePanelActionConfig(
                title = panelTitle,
                copyLink = copyAction,
                more = moreAction,
                wechat = wechatAction,
                wechatTimeline = timelineAction,
                onClose = { dialog.dismiss() }
            )
        )
        dialog.show()
        // The listener is installed after show. When onDismissExtra is null, no listener is set.
        onDismissExtra?.let { extra -> dialog.setOnDismissListener { extra() } }
    }

    /**
     * Used when the share URL is already being computed in urlDeferred. Closing the panel cancels
     * the deferred. The first tapped action sets actionInFlight, which blocks later taps, and only
     * a failed result clears it again.
     */
    private fun showSharePanelAsync(
        filename: String,
        fallbackUrl: String,
        urlDeferred: Deferred<ShareUrlResult>,
        @StringRes failMsgRes: Int
    ) {
        var actionInFlight = false
        showSharePanel(
            filename = filename,
            onDismissExtra = { urlDeferred.cancel() }
        ) { performAction ->
            if (actionInFlight) return@showSharePanel
            actionInFlight = true
            // Without a LifecycleOwner there is no scope to await in, so the action runs at once
            // with the raw file URL.
            val owner = activity as? LifecycleOwner
            if (owner == null) {
                performAction(fallbackUrl)
                return@showSharePanel
            }
            owner.lifecycleScope.launch {
                // If the deferred has already finished, no loading toast is shown and the action
                // proceeds directly.
                val loadingToast = if (!urlDeferred.isCompleted) showLoadingToast() else null
                try {
                    val result = urlDeferred.await()
                    withContext(Dispatchers.Main) {
                        dismissLoadingToast(loadingToast)
                        // When the activity is finishing or destroyed, the result is dropped
                        // without acting or reporting.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            // A result that is not an http URL counts as failure. The lock is
                            // released so another tap can retry, and the toast shows the non-blank
                            // failReason if present, otherwise failMsgRes formatted with an empty
                            // argument.
                            if (ArtifactShareHelper.isHttpUrl(result.url)) {
                                performAction(result.url!!)
                            } else {
                                actionInFlight = false
                                val text = result.failReason?.takeIf { it.isNotBlank() }
                                    ?.let { activity.getString(R.string.file_share_publish_fail_reason, it) }
                                    ?: activity.getString(failMsgRes, "")
                                showToast(text)
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    // On cancellation, for example when the panel is dismissed, the toast is still
                    // removed under NonCancellable on Main. The exception is then rethrown so the
                    // coroutine ends as cancelled.
                    withContext(kotlinx.coroutines.NonCancellable + Dispatchers.Main) {
                        dismissLoadingToast(loadingToast)
                    }
                    throw e
                }
            }
        }
    }


    /**
     * Repeat calls do nothing extra, and clearing the field lets the next showMenu create a fresh
     * window.
     */
    fun dismissMenu() {
        popupWindow?.takeIf { it.isShowing }?.dismiss()
        popupWindow = null
    }

    /**
     * The icon's selected state and the label both follow artifact.isFavorite, so rebinding after
     * a toggle updates both.
     */
    fun bindFavoriteState(menuView: View) {
        menuView.findViewById<ImageView>(R.id.ivMenuFavorite).isSelected = artifact.isFavorite
        menuView.findViewById<TextView>(R.id.tvMenuFavorite).setText(
            if (artifact.isFavorite) R.string.file_action_favorited else R.string.file_action_favorite
        )
    }

    fun bindTaskItem(menuView: View) {
        val taskItem = menuView.findViewById<View>(R.id.menuTask)
        // With no session id the task row is hidden. With a deleted session it stays visible but
        // is disabled and drawn at 40% opacity.
        if (artifact.sessionId.isNullOrEmpty()) {
            taskItem.visibility = View.GONE
        } else {
            taskItem.visibility = View.VISIBLE
            val sessionDeleted = artifact.sessionDeleted
            taskItem.isEnabled = !sessionDeleted
            taskItem.alpha = if (sessionDeleted) 0.4f else 1f
        }
    }

    /**
     * For the "miaoda" source, download and conversation are hidden. PC edit shows for editable
     * files or that source, but only when hasPcEdit is true.
     */
    fun bindActionVisibility(menuView: View, isMiaoda: Boolean, isEditable: Boolean, hasPcEdit: Boolean) {
        menuView.findViewById<View>(R.id.menuDownload).visibility = if (isMiaoda) View.GONE else View.VISIBLE
        menuView.findViewById<View>(R.id.menuConversation).visibility = if (isMiaoda) View.GONE else View.VISIBLE
        menuView.findViewById<View>(R.id.menuPcEdit).visibility =
            if ((isEditable || isMiaoda) && hasPcEdit) View.VISIBLE else View.GONE
    }

    fun setActionsEnabled(menuView: View, hasDownloadUrl: Boolean, hasShareableUrl: Boolean) {
        // Disabled rows stay visible at 0.4 alpha. bindActionVisibility, called afterwards in
        // showMenu, may still hide them.
        val downloadAlpha = if (hasDownloadUrl) 1f else 0.4f

        listOf(R.id.menuDownload, R.id.menuConversation).forEach { id ->
            menuView.findViewById<View>(id).apply {
                isEnabled = hasDownloadUrl
                alpha = downloadAlpha
            }
        }

        menuView.findViewById<View>(R.id.menuShare).apply {
            isEnabled = hasShareableUrl
            alpha = if (hasShareableUrl) 1f else 0.4f
        }
    }

    /**
     * The raw x is converted to window coordinates by subtracting the decor view's screen offset.
     * It is then clamped between edge (the larger of 18dp and 20dp, so 20dp) and screenWidth -
     * 162dp - edge. At density 2 on a 1080px screen, the bounds are 40..716, so a touch at 900
     * gives 716. coerceAtLeast keeps the upper bound from falling below edge, which would make
     * coerceIn throw.
     */
    fun computeMenuX(anchorX: Float, menuView: View): Int {
        val menuWidth = dpToPx(162)
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val tempLoc = IntArray(2).also { activity.window.decorView.getLocationOnScreen(it) }
        val winX = anchorX - tempLoc[0]
        val edge = maxOf(dpToPx(18), dpToPx(20))
        return winX.toInt().coerceIn(edge, (screenWidth - menuWidth - edge).coerceAtLeast(edge))
    }

    fun computeMenuY(anchorY: Float, menuView: View): Int {
        val menuWidth = dpToPx(202)
        // The view is measured at an exact 202dp width with unbounded height. Then 14dp and 26dp
        // are taken off the measured height. At density 2, a measured height of 600 becomes 520.
        // On a 2400px screen the upper bound is 2400 - 520 - 52 = 1828, so a touch at y 2000 is
        // clamped to 1828, and the lower bound is 28.
        menuView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(menuWidth, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        )
        val menuHeight = menuView.measuredHeight - dpToPx(14) - dpToPx(26)
        val screenHeight = activity.resources.displayMetrics.heightPixels
        val tempLoc = IntArray(2).also { activity.window.decorView.getLocationOnScreen(it) }
        val winY = anchorY - tempLoc[1]
        val edge = dpToPx(14)
        return winY.toInt().coerceIn(edge, (screenHeight - menuHeight - dpToPx(26)).coerceAtLeast(edge))
    }

    /**
     * The conversion truncates toward zero. For example, 14dp at density 2.625 is 36.75, which
     * becomes 36.
     */
    fun dpToPx(dp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), activity.resources.displayMetrics
    ).toInt()

    // ---- File actions ----

    fun downloadFile() {
        val downloadUrl = ArtifactShareHelper.resolveDownloadOrPreviewUrl(artifact)
        // A missing preview or download URL stops here with a toast, and no downloader is created.
        if (downloadUrl.isNullOrBlank()) {
            showToast(activity.getString(R.string.file_download_no_url)); return
        }

        val loadingToast = showLoadingToast(R.string.file_downloading)
        FileDownloader(activity).download(
            downloadUrl,
            {
                // Both callbacks return early once the activity is finishing or destroyed, before
                // touching the toast.
                if (activity.isFinishing || activity.isDestroyed) return@download
                dismissLoadingToast(loadingToast)
                showToast(activity.getString(R.string.file_download_success))
            },
            { errorKind, _ ->
                if (activity.isFinishing || activity.isDestroyed) return@download
                dismissLoadingToast(loadingToast)
                // SAVE_FAIL has its own message. Every other error kind uses the generic download
                // failure text.
                val errorMsg = when (errorKind) {
                    FileDownloader.ErrorKind.SAVE_FAIL -> R.string.file_download_save_fail
                    else -> R.string.file_download_fail
                }
                showToast(activity.getString(errorMsg))
            },
            false
        )
    }

    fun shareWithUrl(publicUrl: String, filename: String) {
        // Public entry into resolveAndShare, with publishing deferred until an action is tapped.
        resolveAndShare(publicUrl, filename)
    }

    fun shareToWeChat(publicUrl: String, filename: String, scene: WeChatShareService.Scene, dialog: ShareDialog) {
        // Installation is checked before dismissing, so a missing WeChat leaves the panel open and
        // shows a toast. An empty filename falls back to the app name as the title.
        if (!WeChatShareService.isWeChatInstalled()) {
            showToast(activity.getString(R.string.share_wechat_not_install)); return
        }
        dialog.dismiss()
        val title = filename.ifEmpty { activity.getString(R.string.app_name) }
        val description = activity.getString(R.string.share_wechat_subtitle_file)
        WeChatShareService.shareToWeChat(title, description, publicUrl, scene)
    }

    /**
     * Unlike showSharePanelAsync, publishing starts only on the first tapped action. The job is
     * kept so that closing the panel cancels it. The loading toast is always shown, and the
     * finally block removes it on success, failure or cancellation.
     */
    private fun resolveAndShare(fallbackUrl: String, filename: String) {
        var actionInFlight = false
        var shareJob: Job? = null
        showSharePanel(
            filename = filename,
            onDismissExtra = { shareJob?.cancel() }
        ) { performAction ->
            if (actionInFlight) return@showSharePanel
            actionInFlight = true
            val owner = activity as? LifecycleOwner
            if (owner == null) {
                performAction(fallbackUrl)
                return@showSharePanel
            }
            shareJob = owner.lifecycleScope.launch {
                val loadingToast = showLoadingToast()
                try {
                    val result = ArtifactShareHelper.shareArtifact(artifact, fallbackUrl, null)
                    withContext(Dispatchers.Main) {
                        if (activity.isFinishing || activity.isDestroyed) return@withContext
                        // Only an http URL counts as success. Any other result releases the lock
                        // and shows failReason when non-blank, otherwise the generic
                        // publish-failure text.
                        val shareUrl = result.url?.takeIf { ArtifactShareHelper.isHttpUrl(it) }
                        if (shareUrl == null) {
                            actionInFlight = false
                            val text = result.failReason?.takeIf { it.isNotBlank() }
                                ?.let { activity.getString(R.string.file_share_publish_fail_reason, it) }
                                ?: activity.getString(R.string.file_share_publish_fail, "")
                            showToast(text)
                            return@withContext
                        }
                        performAction(shareUrl)
                    }
                } finally {
                    withContext(kotlinx.coroutines.NonCancellable + Dispatchers.Main) {
                        dismissLoadingToast(loadingToast)
                    }
                }
            }
        }
    }

    private fun shareDirectUrl(url: String, filename: String) {
        // No publish happens here. Every action receives the given URL at once, so there is
        // nothing to cancel on dismiss.
        showSharePanel(filename = filename, onDismissExtra = null) { it(url) }
    }

    fun shareFile() {
        // The decision order is as follows. With no URL, show a toast and stop. HTML files publish
        // on tap through shareWithUrl. When both session and artifact ids exist and a
        // LifecycleOwner is available, publishing starts now. Everything else shares the file URL
        // directly.
        val fileUrl = ArtifactShareHelper.resolveDownloadUrl(artifact)
        if (fileUrl.isNullOrBlank()) {
            showToast(activity.getString(R.string.file_share_no_url)); return
        }
        // Unlike showMenu, a blank filename is kept as is here, and only a null one falls back to
        // the path segment.
        val displayName = artifact.filename
            ?: artifact.relativePath?.substringAfterLast('/') ?: ""
        val artifactSessionId = artifact.sessionId ?: ""
        val artifactArtifactId = artifact.artifactId ?: ""

        if (ArtifactShareHelper.isHtmlFile(displayName)) {
            shareWithUrl(fileUrl, displayName); return
        }

        if (artifactSessionId.isNotBlank() && artifactArtifactId.isNotBlank()) {
            val owner = activity as? LifecycleOwner
            if (owner == null) {
                shareDirectUrl(fileUrl, displayName)
                return
            }
            // async starts publishing immediately, so the URL may already be ready when the user
            // taps an action. The panel awaits it through the deferred.
            val deferred = owner.lifecycleScope.async {
                ArtifactShareHelper.shareArtifact(artifact, fileUrl, null)
            }
            showSharePanelAsync(displayName, fileUrl, deferred, R.string.file_share_link_fail)
        } else {
            shareDirectUrl(fileUrl, displayName)
        }
    }

    companion object
}
