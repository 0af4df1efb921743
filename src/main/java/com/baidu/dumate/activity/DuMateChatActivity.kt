package com.baidu.dumate.activity

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.conversation.data.local.InputDraftController
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.delegate.NativeChatDelegate
import com.baidu.dumate.conversation.ui.ChatSchemeAutoSendViewModel
import com.baidu.dumate.conversation.util.ContentUriReader
import com.baidu.dumate.conversation.util.ImageCompressor
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.schedule.ScheduleExecutionSessionItem
import com.baidu.dumate.request.DesktopDeviceFetcher
import com.baidu.dumate.request.MomentCoverCache
import com.baidu.dumate.request.SkillPrefetchCache
import com.baidu.dumate.util.PermissionDialogHelper
import com.baidu.dumate.voiceinput.VoiceInputOverlayScreen
import com.baidu.dumate.voiceinput.VoiceInputUiState
import com.baidu.dumate.widget.SkillListBottomSheet
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DuMateChatActivity : FragmentActivity() {

    private lateinit var nativeDelegate: NativeChatDelegate

    fun requireLogin(onLoggedIn: () -> Unit) {
        val callback = object : LoginCallback() {
            override fun onLoginSuccess() {
                onLoggedIn()
            }
        }
        LoginManager.loginIfNeeded(this, null, null, callback)
    }

    private fun loadDeviceContext(deviceId: String, deviceName: String, directory: String) {
        val token = deviceRequestToken
        lifecycleScope.launch {
            val device = runCatching {
                DesktopDeviceFetcher().fetchDevices().firstOrNull { it.deviceId == deviceId }
            }.getOrNull()
            // A newer request has started meanwhile; drop this result
            if (token != deviceRequestToken) {
                return@launch
            }
            // A failed fetch, an unknown id or an empty fetched name all fall back to the caller's
            // deviceName.
            val name = device?.deviceName?.takeIf { it.isNotEmpty() } ?: deviceName
            // A device that could not be fetched counts as offline.
            val online = device?.isOnline ?: false
            // The directory is queried only for an online device with a non-empty directory; a
            // failed query gives null.
            val directoryInfo = if (online && directory.isNotEmpty()) {
                runCatching { WwsBusinessClient.queryDirectoryInfo(deviceId) }.getOrNull()
            } else {
                null
            }
            // The directory query also suspends, so the token is checked again before touching the
            // delegate.
            if (token != deviceRequestToken) {
                return@launch
            }
            val text = buildDeviceContextText(name, directory, directoryInfo)
            // When both names are empty, null is passed instead of an empty string.
            nativeDelegate.updateDeviceInfo(true, deviceId, name.ifEmpty { null }, directory, online)
            if (text.isNotEmpty()) {
                sendMessage(text, null, online)
            } else {
                onScheduleSelected(
                    ScheduleExecutionSessionItem(
                        "", "", "", "", "", directory, deviceId, name, 0L, "", "", ""
                    )
                )
            }
        }
    }

    private fun onPermissionsResult(results: Map<String, Boolean>) {
        lifecycleScope.launch {
            for (permission in results.keys) {
                PermissionDialogHelper.handlePermission(this@DuMateChatActivity, permission)
            }
        }
    }

    private suspend fun compressAttachments(candidates: List<Uri>): List<Uri> =
        withContext(Dispatchers.IO) {
            // map keeps the results in the same order as candidates.
            candidates.map { ImageCompressor.compress(this@DuMateChatActivity, it) }
        }

    internal class SkillSheetLoadCoroutine(
        private val dialog: SkillListBottomSheet,
        private val activity: DuMateChatActivity,
    ) {
        internal suspend operator fun invoke(scope: CoroutineScope) {
            // Both loads run concurrently and this returns without waiting for either, so skills
            // and plugins may fill in either order.
            scope.launch { SkillSheetPrimaryUpdate(dialog, activity)() }
            scope.launch { SkillSheetSecondaryUpdate(dialog, activity)() }
        }

        internal class SkillSheetPrimaryUpdate(
            private val dialog: SkillListBottomSheet,
            private val activity: DuMateChatActivity,
        ) {
            internal suspend operator fun invoke() {
                dialog.updateSkills(loadSkillSessions(activity))
            }
        }

        internal class SkillSheetSecondaryUpdate(
            private val dialog: SkillListBottomSheet,
            private val activity: DuMateChatActivity,
        ) {
            internal suspend operator fun invoke() {
                dialog.updatePlugins(loadScheduleSessions(activity))
            }
        }
    }

    internal class PickedUriImporter(
        private val activity: DuMateChatActivity,
        private val suris: List<Uri>,
    ) {
        internal suspend operator fun invoke() {
            // Compression runs on the IO dispatcher. File info is then read on the caller's
            // context.
            val converted = withContext(Dispatchers.IO) {
                suris.map { ImageCompressor.compressIfNeeded(activity, it) }
            }
            // Oversized files are rejected with a toast, the rest are kept
            val list = ArrayList<Uri>()
            for (uri in converted) {
                val fileInfo = ContentUriReader.getFileInfo(activity.contentResolver, uri)
                // The size limit applies only while the drawer is open. Otherwise every converted
                // URI is kept, whatever its size.
                if (activity.isDrawerOpen() && ContentUriReader.isSizeExceeded(fileInfo.name, fileInfo.size)) {
                    ToastUtils.showToast(ContentUriReader.getOversizeMessage(fileInfo.name))
                } else {
                    list.add(uri)
                }
            }
            if (list.isNotEmpty()) {
                // Only the URIs that the input view accepts come back here, and only those are
                // attached.
                val list2 = activity.inputView.addImageUris(list)
                for (e in list2) {
                    activity.activeDelegate.attach(e)
                }
                // Runs once per batch, and only when at least one image was actually added.
                if (list2.isNotEmpty()) {
                    activity.onAttachmentsAdded()
                }
            }
        }
    }

    internal object VoiceUploadErrorLogger : (Throwable) -> Unit {
        override fun invoke(err: Throwable) {
            // Only the message is logged, without the stack trace.
            AppLogger.log("VoiceInput", "asr audio upload failed: ${err.message}")
        }
    }

    internal class DraftRestoreAction(
        private val controller: InputDraftController,
        private val previous: (() -> Unit)?,
        private val activity: DuMateChatActivity,
        private val files: List<AddFilePayload>,
    ) : () -> Unit {
        override fun invoke() {
            // Puts the previous callback back before running it, so this action replaces itself
            // and is not triggered again through the controller.
            controller.setCallback(previous)
            previous?.invoke()
            activity.addDraftFiles(files)
        }
    }

    internal class SessionMessageCleaner(
        private val sessionId: String,
        private val messageIds: List<String>,
    ) {
        internal suspend operator fun invoke() {
            // Nothing is prefetched when the session has no prefill.
            val list = SkillPrefetchCache.awaitPrefill(sessionId) ?: return
            val set = messageIds.toSet()
            // Keep only the messages whose info.id is one of the given ids
            val list1 = list.filter {
                val obj = it.get("info")?.takeIf { el -> el.isJsonObject }?.asJsonObject
                (obj?.get("id")?.asString ?: "") in set
            }
            // Skips starting a prefetch when none of the given ids matched.
            if (list1.isEmpty()) {
                return
            }
            MomentCoverCache.startPrefetch(sessionId, list1)
        }
    }

    internal class VoiceInputStateCollector(
        private val activity: DuMateChatActivity,
    ) : FlowCollector<VoiceInputUiState> {
        override suspend fun emit(value: VoiceInputUiState) {
            renderVoiceInputState(value)
        }

        private suspend fun renderVoiceInputState(state: VoiceInputUiState) {
            // Showing the overlay without a callback refreshes the session. Hiding it while a
            // callback exists calls onAuthSuccess. Each emitted state is then rendered whenever a
            // callback is present.
            if (state.isOverlayVisible && activity.connectDeviceCallback == null) {
                activity.refreshSession()
            } else if (!state.isOverlayVisible && activity.connectDeviceCallback != null) {
                activity.onAuthSuccess()
            }
            activity.connectDeviceCallback?.setContent {
                VoiceInputOverlayScreen(state = state)
            }
        }
    }

    internal class AutoSendTraceReporter(
        private val pending: ChatSchemeAutoSendViewModel.Pending,
        private val traceId: String,
    ) : (String, String) -> Unit {
        override fun invoke(resolvedSessionId: String, resolvedTraceId: String) {
            DumateUbcManager.reportAutoSendQuery(
                sessionId = resolvedSessionId,
                traceId = resolvedTraceId.ifEmpty { traceId },
                query = pending.schema,
            )
        }
    }
}
