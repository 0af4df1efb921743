package com.baidu.dumate.project

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.util.ArtifactDownloader
import com.baidu.dumate.util.PermissionDialogHelper
import com.baidu.ubc.DumateUbcManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * 项目详情页Activity
 */
class ProjectDetailActivity : AppCompatActivity() {

    private suspend fun requestCameraPermission() {
        PermissionDialogHelper.markPermissionRequested(this, Manifest.permission.CAMERA)
    }

    /**
     * Only one page of at most 100 top-level artifacts is requested; other failures come back as
     * Result.failure.
     */
    private suspend fun loadArtifactsResult(): Result<ArtifactListRequest.Response> {
        return try {
            Result.success(
                ArtifactListRequest().listArtifacts(recursive = false, pageSize = 100)
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops instead of being reported as
            // a failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Artifacts are capped at remaining before filtering, so skipped ones still count toward the
     * limit: remaining 3 with one URL-less artifact among the first three yields at most two
     * downloads.
     */
    private fun collectDownloadedFiles(artifacts: List<PersonalArtifactBean>, remaining: Int) =
        artifacts.take(remaining).mapNotNull { artifact ->
            val url = artifact.downloadUrl ?: artifact.previewUrl ?: return@mapNotNull null
            // The name falls back to the last segment of relativePath ("a/b/c.png" gives "c.png"),
            // then to "file".
            val displayName = artifact.filename
                ?: artifact.relativePath?.substringAfterLast('/')
                ?: "file"
            ArtifactDownloader.downloadArtifact(cacheDir, url, displayName)
        }

    private inner class CameraPermissionGranted : (Boolean) -> Unit {
        override fun invoke(isGranted: Boolean) {
            // Only a grant marks the permission as requested; openCameraBridge runs in both cases.
            if (isGranted) {
                lifecycleScope.launch {
                    requestCameraPermission()
                }
            }
            openCameraBridge()
        }
    }

    private inner class CameraPermissionRationale : (List<String>) -> Unit {
        override fun invoke(requiredPermissions: List<String>) {
            PermissionDialogHelper.createPermissionDialog(
                this@ProjectDetailActivity,
                "“DuMate”请求访问相机",
                "用于拍摄照片以进行AI分析和识别"
            )
        }
    }

    private inner class CameraPermissionRationaleWithCallback : (List<String>, () -> Unit) -> Unit {
        override fun invoke(requiredPermissions: List<String>, onAgree: () -> Unit) {
            PermissionDialogHelper.createPermissionDialog(
                this@ProjectDetailActivity,
                "“DuMate”请求访问相机",
                "用于拍摄照片以进行AI分析和识别"
            )
        }
    }

    private inner class OpenTaskRef : (ProjectTask) -> Unit {
        override fun invoke(task: ProjectTask) {
            openTask(task)
        }
    }

    private inner class ShowTaskActionsRef : (ProjectTask) -> Unit {
        override fun invoke(task: ProjectTask) {
            showTaskActions(task)
        }
    }

    private inner class OpenTaskListRef : (ProjectTask) -> Unit {
        override fun invoke(task: ProjectTask) {
            openTask(task)
        }
    }

    private inner class ShowTaskActionsListRef : (ProjectTask) -> Unit {
        override fun invoke(task: ProjectTask) {
            showTaskActions(task)
        }
    }

    // 登录成功后执行回调
    private class RequireLoginCallback(
        private val callback: () -> Unit
    ) : LoginCallback() {
        override fun onLoginSuccess() {
            callback()
        }
    }

    private object ReportActionButtonShow : (SessionTaskAction) -> Unit {
        override fun invoke(action: SessionTaskAction) {
            DumateUbcManager.reportProjectOperationButtonShow(action.toActionLabel())
        }
    }

    private object ReportActionButtonClick : (SessionTaskAction) -> Unit {
        override fun invoke(action: SessionTaskAction) {
            DumateUbcManager.reportProjectOperationButtonClick(action.toActionLabel())
        }
    }

    private object EmptyTextProvider : () -> String? {
        override fun invoke(): String? = null
    }

    private object EmptyTextProviderAlt : () -> String? {
        override fun invoke(): String? = null
    }

    private object ReportRemoteControlShow : () -> Unit {
        override fun invoke() {
            // The show event is reported only while remote control is enabled.
            if (UserLogicPrefs.isRemoteControlEnabled) {
                DumateUbcManager.reportRemoteControlButtonShow()
            }
        }
    }
}
