/*
 * Builds a share link for a conversation by fetching the session's raw messages, turning them and
 * the request's message groups into a JSON snapshot, collecting file references, uploading the
 * snapshot bytes to BOS under a random key, and registering the share to get its URL. A failure at
 * any stage is wrapped in a ShareLinkException tagged with that stage, along with the trace id
 * from the fetch and, once known, the size metrics. Cancellation exceptions are always rethrown
 * unchanged so coroutine cancellation still propagates. The only state shared between
 * generateTitle and cancel is the volatile upload handle, which lets cancel stop an upload that is
 * running.
 */
package com.baidu.dumate.conversation.data.remote.share

import android.util.Log
import app.share.ShareLinkRequest
import app.share.ShareMetrics
import app.share.TitleGenerator
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.bos.BosUploader
import com.baidu.dumate.conversation.share.domain.ShareFailStage
import com.baidu.dumate.conversation.share.domain.ShareLinkException
import com.baidu.dumate.request.ConsoleApiFailure
import com.baidu.dumate.request.RawMessagesRequest
import com.baidu.dumate.request.SessionFileListRequest
import com.baidu.dumate.request.ShareCreateRequest
import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * 通过后端 API 创建 share link 的 TitleGenerator 实现。
 *
 * 流程：
 * RawMessagesRequest.fetchRawMessages
 * → ShareSnapshotBuilder.SnapshotFactory.buildSnapshot
 * → BosUploader.uploadBytes
 * → ShareCreateRequest.createShare
 * → 分享链接 URL
 */
class CloudShareLinkProvider(
    private val rawMessagesRequest: RawMessagesRequest = RawMessagesRequest(),
    private val shareCreateRequest: ShareCreateRequest = ShareCreateRequest(),
    private val sessionFileListRequest: SessionFileListRequest = SessionFileListRequest(),
    private val bosUploader: BosUploader =
        BosUploader(DuMateApplication.getInstance().contentResolver)
) : TitleGenerator {
    /**
     * Volatile because cancel() may run on another thread than the suspended upload, and it must
     * see the task currently in flight.
     */
    @Volatile
    private var uploadHandle: BosUploader.UploadTask? = null

    /**
     * Runs four stages strictly in order (fetch, build, upload, create), since each stage needs
     * the output of the one before it.
     */
    override suspend fun generateTitle(request: ShareLinkRequest): String {
        var traceId: String? = null
        val raw = try {
            rawMessagesRequest.fetchRawMessages(request.sessionId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: ConsoleApiFailure) {
            throw ShareLinkException(
                stage = ShareFailStage.FETCH_MESSAGES,
                resultCode = e.resultCode,
                traceId = e.traceId,
                shortReason = "fetch_failed",
                cause = e
            )
        } catch (e: Exception) {
            throw ShareLinkException(
                stage = ShareFailStage.FETCH_MESSAGES,
                shortReason = e.javaClass.simpleName,
                cause = e
            )
        }
        // The trace id is kept from here on, so failures in later stages can still be matched to
        // the backend call that fetched the messages.
        traceId = raw.traceId

        // BUILD_SNAPSHOT
        val buildResult = try {
            ShareSnapshotBuilder.buildSnapshot(
                sessionId = request.sessionId,
                title = request.title,
                groups = request.messageGroups,
                rawMessages = raw.messages,
                createdAt = System.currentTimeMillis(),
                readable = request.readable
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: ShareSnapshotBuilder.SnapshotBuildException) {
            // The builder's own reason string is reported as is, while unexpected exceptions below
            // fall back to their class name.
            throw ShareLinkException(
                stage = ShareFailStage.BUILD_SNAPSHOT,
                traceId = traceId.orEmpty(),
                shortReason = e.reason,
                cause = e
            )
        } catch (e: Exception) {
            throw ShareLinkException(
                stage = ShareFailStage.BUILD_SNAPSHOT,
                traceId = traceId.orEmpty(),
                shortReason = e.javaClass.simpleName,
                cause = e
            )
        }

        // The file list lookup degrades to empty rather than failing, so it has no catch of its
        // own here.
        val parsedSnapshot = resolveFileList(request, buildResult)

        // UPLOAD_BOS
        val objectKey = "share/${UUID.randomUUID()}/snapshot.json"
        val snapshotJson = Gson().toJson(buildResult.snapshot)
        val snapshotBytes = snapshotJson.toByteArray(Charsets.UTF_8)
        // messageCount is -1 when the snapshot has no "messages" array, so "missing" stays
        // distinct from an empty conversation.
        val metrics = ShareMetrics(
            messageCount = buildResult.snapshot.getAsJsonArray("messages")?.size() ?: -1,
            snapshotBytes = snapshotBytes.size,
            fileCount = parsedSnapshot.fileList.size
        )

        // The handle is published before uploading starts, so a cancel() during the upload can
        // reach this exact task.
        val task = BosUploader.UploadTask()
        uploadHandle = task
        val uploadResult = try {
            try {
                bosUploader.uploadBytes(
                    bytes = snapshotBytes,
                    objectKey = objectKey,
                    contentType = "application/json; charset=utf-8",
                    task = task
                )
            } finally {
                // The handle is cleared only if it still points at this task, so a newer call's
                // handle is not wiped; cancel() may already have nulled it.
                if (uploadHandle === task) uploadHandle = null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ShareLinkException(
                stage = ShareFailStage.UPLOAD_BOS,
                traceId = traceId.orEmpty(),
                metrics = metrics,
                shortReason = e.javaClass.simpleName,
                cause = e
            )
        }

        // CREATE_API
        val bosLocation = "bos:/${uploadResult.bucket}/${uploadResult.objectKey}"
        // Non-empty firstRefs are sent as is. When they are empty, an empty list is sent if the
        // snapshot has a selected user, and null otherwise, which leaves the field out.
        val fileExportFileList = parsedSnapshot.firstRefs.ifEmpty {
            if (buildResult.hasSelectedUser) emptyList() else null
        }
        val shareLink = try {
            shareCreateRequest.createShare(
                ShareCreateRequest.Params(
                    title = request.title,
                    contentUrl = bosLocation,
                    fileList = parsedSnapshot.fileList,
                    firstQuery = buildResult.firstQuery,
                    firstRefs = fileExportFileList
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: ConsoleApiFailure) {
            // The backend's own trace id is preferred; when it is empty, the trace id from the
            // message fetch is used instead.
            throw ShareLinkException(
                stage = ShareFailStage.CREATE_API,
                resultCode = e.resultCode,
                traceId = e.traceId.ifEmpty { traceId.orEmpty() },
                metrics = metrics,
                shortReason = "create_failed",
                cause = e
            )
        } catch (e: Exception) {
            throw ShareLinkException(
                stage = ShareFailStage.CREATE_API,
                traceId = traceId.orEmpty(),
                metrics = metrics,
                shortReason = e.javaClass.simpleName,
                cause = e
            )
        }

        return shareLink.url
    }

    /**
     * Session files are fetched only when the snapshot contains file exports. Any non-cancellation
     * Throwable is logged and treated as an empty list, so sharing can continue.
     */
    internal suspend fun resolveFileList(
        request: ShareLinkRequest,
        buildResult: ShareSnapshotBuilder.Result
    ): ShareSnapshotParser.Result {
        // 仅当 snapshot 含 file export 时拉 session-level files 列表，失败降级为空，不阻塞分享主流程
        val sessionFiles = if (ShareSnapshotParser.hasFileExports(buildResult.snapshot)) {
            try {
                sessionFileListRequest.fetchFilesWithRetry(request.sessionId, request.directory, 1)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Log.d(TAG, "fetch session file list failed", t)
                emptyList()
            }
        } else {
            emptyList()
        }

        // The first user message id is passed along, so the parser can pick out the references for
        // firstRefs separately from the full fileList.
        val parsedSnapshot = ShareSnapshotParser.collectShareFiles(
            snapshot = buildResult.snapshot,
            sessionFiles = sessionFiles,
            firstFanoutMessageId = buildResult.firstUserMessageId
        )
        Log.d(TAG, "share fileList=${parsedSnapshot.fileList} firstRefs=${parsedSnapshot.firstRefs}")
        return parsedSnapshot
    }

    /**
     * Every collaborator is signalled, whatever stage is running, because no record is kept of
     * which stage is active.
     */
    override fun cancel() {
        rawMessagesRequest.clearRawMessages()
        sessionFileListRequest.cancelFileList()
        uploadHandle?.cancel()
        uploadHandle = null
        shareCreateRequest.cancelShare()
    }

    companion object {
        private const val TAG = "CloudShareLinkProvider"
    }
}
