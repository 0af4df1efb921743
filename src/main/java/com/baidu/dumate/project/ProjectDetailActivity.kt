/*
 * Shows one project's header and task list, and hands every new or existing conversation off to
 * the chat activity through launchChat. onCreate reads the project id from the intent, builds a
 * placeholder snapshot from the title and description passed in, sets up the views and then starts
 * loadProject. The async work checks requestGeneration or the page-alive flags before touching
 * views, so late results are dropped. The input bar reports through the InputEventListener
 * overrides, which forward to the attachment, skill sheet, voice and prewarm controllers built in
 * setupListeners. The device picked in the capsule bar lives in projectState and applies only to
 * chats started without a session id, while rename, delete and reload all replace the shared
 * snapshot and rebuild the task card from it.
 */
package com.baidu.dumate.project

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DumateCameraActivity
import com.baidu.dumate.activity.camera.SolvePhotoResult
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.chat.view.DuMateHistoryDrawerView
import com.baidu.dumate.conversation.guide.ConnectComputerState
import com.baidu.dumate.conversation.input.AttachmentController
import com.baidu.dumate.conversation.input.InputController
import com.baidu.dumate.conversation.input.InputEventListener
import com.baidu.dumate.conversation.input.ProjectInputPayload
import com.baidu.dumate.conversation.input.SkillSheetController
import com.baidu.dumate.conversation.input.VoiceInputController
import com.baidu.dumate.conversation.prewarm.SandboxPrewarmController
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.conversation.send.SolvePhotoMapper
import com.baidu.dumate.conversation.ui.connectdevice.ConnectDeviceSheet
import com.baidu.dumate.conversation.ui.connectdevice.ConnectGuideSheet
import com.baidu.dumate.conversation.ui.home.CapsulesBarView
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.request.DesktopDeviceFetcher
import com.baidu.dumate.request.ProjectRequests
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.util.ArtifactDownloader
import com.baidu.dumate.util.PermissionDialogHelper
import com.baidu.dumate.util.VibrationHelper
import com.baidu.dumate.util.requestPermissions
import com.baidu.dumate.voiceinput.VoiceGestureState
import com.baidu.dumate.voiceinput.VoiceGestureZone
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.DumateInputActionDialog
import com.baidu.dumate.widget.FileAttachmentItem
import com.baidu.dumate.widget.FileLibraryPickerDialog
import com.baidu.dumate.widget.drawer.HistoryDrawerDelegate
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.base.utils.TzFileProvider
import com.baidu.tzeditor.base.utils.WindowUtils
import com.baidu.ubc.DumateUbcManager
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 项目详情页Activity
 *
 * Project detail page: shows the project header and its task list, and starts chats
 * in [DuMateChatActivity] from the input bar or from a task row.
 */
class ProjectDetailActivity : DuMateBaseActivity(), InputEventListener {

    /** Project data currently shown on the page. */
    private lateinit var snapshot: ProjectDetailSnapshot

    /**
     * Root layout whose bottom padding applyLayoutInsets sets to the computed content inset, which
     * moves the page content above the keyboard.
     */
    private lateinit var rootView: ViewGroup
    private lateinit var toolbar: View
    /**
     * Its measured height drives updateTaskCardHeight, and applyLayoutInsets hides it when the
     * layout state says content is not visible.
     */
    private lateinit var contentView: View
    /**
     * Cleared and refilled on every load, failed first load and task removal: taskList is always
     * added back first, then either the empty-state card or the visible list, so old cards never
     * pile up.
     */
    private lateinit var taskCard: FrameLayout
    private lateinit var taskList: RecyclerView
    /**
     * Breathing placeholder shown only before the first successful load; applyLoadState toggles it
     * against taskCard.
     */
    private lateinit var skeletonView: View
    private lateinit var capsules: CapsulesBarView
    private lateinit var inputBar: DuMateInputView
    /**
     * These controllers are created in setupListeners, and every call goes through ?. so it does
     * nothing before setup; onDestroy nulls the binder, attachment and voice controllers after
     * releasing them.
     */
    private var inputBarBinder: InputController? = null
    private var attachmentController: AttachmentController? = null
    private var inputActionController: SkillSheetController? = null
    private var voiceInputController: VoiceInputController? = null
    /**
     * Prewarm is allowed only while the capsule selection has an online device, by the predicate
     * given in setupListeners; a send calls reset on it before launching the chat.
     */
    private var sandboxPrewarmController: SandboxPrewarmController? = null
    /** Holds the active input action dialog so it can be dismissed from its leaf actions. */
    private var inputActionDialog: DumateInputActionDialog? = null

    /** Stores the latest local handoff id for the project detail input entry. */
    private var lastHandoffId: String? = null

    // ---- Input leaf actions ----
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(5)
    ) { uris -> onImagesPicked(uris) }

    /**
     * System document picker for local files; onFilePickResult turns its result into Uris with
     * extractUris.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onFilePickResult(result) }

    /**
     * Output Uri of the photo in progress, set by openCamera and read once by onSolvePhotoResult,
     * which clears it before checking the result code so a cancelled capture leaves no stale Uri
     * behind.
     */
    private var pendingCameraUri: Uri? = null
    /**
     * The camera activity returns either a photo-solve result or a plain photo written to
     * pendingCameraUri.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSolvePhotoResult(result) }

    /**
     * Set in initHistoryDrawer; back handling, the menu button and onResume all use it.
     */
    private var historyDrawer: HistoryDrawerDelegate? = null
    /**
     * Together with keyboardHeight this is the input for applyLayoutInsets; the expanded-input
     * callback updates it and the keyboard observer updates keyboardHeight.
     */
    private var inputExpanded = false
    private var keyboardHeight = 0
    /**
     * Device and workspace chosen in the capsule bar; starts empty, is replaced by the device
     * sheet callbacks, and is read by updateCapsules, the prewarm predicate and launchChat.
     */
    private var projectState: ProjectComputerSelection = ProjectComputerSelection.empty()

    // ---- Async safety ----
    /** Monotonic generation counter used to discard stale async results. */
    private var requestGeneration = 0
    /** Whether project detail has loaded successfully at least once. */
    private var projectLoaded = false

    /**
     * Reused [DuMateHistoryDrawerView] that anchors the shared task more-actions popup;
     * the project detail page has no drawer of its own for it.
     */
    private lateinit var taskActionHost: DuMateHistoryDrawerView

    /**
     * Entry points used by other screens; the extra keys they write are the ones onCreate reads
     * back.
     */
    companion object ProjectDetailLauncher {

        /** ProjectDetail loading state controls the project-level loading skeleton. */
        enum class LoadState {
            /**
             * LOADING shows the skeleton only while projectLoaded is false; LOADED and FAILED both
             * hide it and show the task card.
             */
            LOADING,
            LOADED,
            FAILED
        }

        /**
         * Launches [ProjectDetailActivity] for the [project].
         */
        fun start(context: Context, project: ProjectSnapshot) {
            // Delegates to startWithId with the snapshot's id, title and description.
            startWithId(context, project.itemId, project.title, project.description)
        }

        /**
         * Launches [ProjectDetailActivity] using raw project fields.
         */
        fun startWithId(
            context: Context,
            projectId: String,
            title: String?,
            description: String?
        ) {
            // onCreate finishes at once if "projectId" is missing or empty, so callers must pass a
            // non-empty id.
            val intent = Intent(context, ProjectDetailActivity::class.java)
            intent.putExtra("projectId", projectId)
            // Null title or description is left out; onCreate turns a missing extra into an empty
            // string through orEmpty.
            title?.let { intent.putExtra("projectTitle", it) }
            description?.let { intent.putExtra("projectDescription", it) }
            context.startActivity(intent)
        }
    }

    /**
     * An open history drawer takes the back press and closes; only a closed or missing drawer lets
     * the page finish.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val drawer = historyDrawer
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val projectId = intent.getStringExtra("projectId")
        // Without a project id there is nothing to load, so the page closes before any view is
        // created.
        if (projectId.isNullOrEmpty()) {
            finish()
            return
        }

        // Placeholder snapshot with no tasks; loadProject replaces it, keeping these title and
        // description values if the server returns blank ones.
        snapshot = ProjectDetailSnapshot(
            projectId = projectId,
            title = intent.getStringExtra("projectTitle").orEmpty(),
            description = intent.getStringExtra("projectDescription").orEmpty(),
            tasks = emptyList()
        )

        setContentView(R.layout.activity_project_detail)
        // Reports the display only on a fresh creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            DumateUbcManager.reportProjectDetailDisplay()
        }

        // Order matters. initViews binds the lateinit views that every later step uses, and
        // bindProjectHeader puts up the skeleton before loadProject starts. initHistoryDrawer wraps
        // the page before setupListeners adds the voice overlay, so the overlay is drawn over it.
        initViews()
        setupInsetListeners()
        bindProjectHeader()
        initHistoryDrawer()
        setupListeners()
        loadProject(projectId)
    }

    override fun onDestroy() {
        // Invalidate async callbacks before releasing UI resources.
        requestGeneration++
        if (::skeletonView.isInitialized) {
            // Cancelling also stops the breathing loop, because an end action added with
            // withEndAction does not run when the animation is cancelled.
            skeletonView.animate().cancel()
        }
        // Undoes any window changes made for this page before it goes away.
        WindowUtils.resetWindow(window)
        // dismissAllowingStateLoss is used because onDestroy can run after state has been saved,
        // when a plain dismiss would throw.
        inputActionDialog?.dismissAllowingStateLoss()
        inputActionDialog = null
        inputBarBinder?.unbind()
        inputBarBinder = null
        // Attachments are cleared while the controller is still reachable, then the reference is
        // dropped.
        attachmentController?.clearAttachments()
        attachmentController = null
        voiceInputController?.release()
        voiceInputController = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the drawer on each return, for example after coming back from a chat started
        // here.
        historyDrawer?.refreshDrawer()
    }

    private fun initViews() {
        rootView = findViewById(R.id.projectRoot)
        toolbar = findViewById(R.id.projectToolbar)
        contentView = findViewById(R.id.projectContent)
        taskCard = findViewById(R.id.projectTaskCard)
        taskList = findViewById(R.id.projectTaskList)
        skeletonView = findViewById(R.id.projectSkeleton)
        capsules = findViewById(R.id.projectCapsules)
        inputBar = findViewById(R.id.projectInputBar)
        // The input bar text here uses a 12sp tip size and a project-specific hint.
        inputBar.setAiGenerateTipTextSizeSp(12f)
        inputBar.setInputHintText(getString(R.string.project_input_hint))
        // A hidden helper view that supplies showTaskMenu for the task more-actions popup; its
        // listener keeps the snapshot and list in step with rename and delete.
        taskActionHost = DuMateHistoryDrawerView(this).also {
            it.listener = object : DuMateHistoryDrawerView.DrawerActionListener {
                override fun onTaskRenamed(
                    task: DrawerItem.Task,
                    oldTitle: String,
                    newTitle: String
                ) {
                    // Matches the renamed task by session id; if no row matches the rename is
                    // ignored.
                    val index = snapshot.tasks.indexOfFirst { projectTask ->
                        projectTask.sessionId == task.sessionID
                    }
                    if (index < 0) return
                    // Copies the list, replaces one row with the new title, and installs a new
                    // adapter because the adapter holds the old list.
                    val nextTasks = snapshot.tasks.toMutableList()
                    nextTasks[index] = nextTasks[index].copy(title = newTitle)
                    snapshot = snapshot.copy(tasks = nextTasks)
                    taskList.adapter = ProjectTaskAdapter(
                        snapshot.tasks,
                        onClick = ::openTaskSession,
                        onMoreClick = ::showTaskActions
                    )
                }

                // A task without a session id cannot be matched to a row, so the delete is
                // ignored.
                override fun onTaskDeleted(task: DrawerItem.Task) {
                    applyTaskRemoval(task.sessionID ?: return)
                }
            }
            // Attached as a 1x1 content view so it is part of the window and can host the popup.
            addContentView(it, ViewGroup.LayoutParams(1, 1))
        }
    }

    /** Binds the header from the current snapshot and shows the loading state. */
    private fun bindProjectHeader() {
        // Shows the placeholder values at once; loadProject sets the same fields again after a
        // successful load.
        findViewById<TextView>(R.id.projectTitle).text = snapshot.title
        val descriptionView = findViewById<TextView>(R.id.projectDescription)
        descriptionView.text = snapshot.description
        descriptionView.visibility = if (snapshot.description.isBlank()) View.GONE else View.VISIBLE

        applyLoadState(LoadState.LOADING)
        // Posted so the card height is computed after the first layout, when contentView and
        // taskCard have real sizes.
        contentView.post { updateTaskCardHeight() }

        // Starts with no capsules, then updateCapsules adds the connect-computer state from
        // projectState.
        capsules.setCapsules(emptyList())
        updateCapsules()
    }

    /** Shows the empty-state card instead of an empty RecyclerView. */
    private fun showEmptyState() {
        // Callers must clear taskCard and add taskList back first; this only hides the list and
        // appends the empty-state card.
        taskList.visibility = View.GONE
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER_HORIZONTAL

            val img = ImageView(context).apply {
                setImageResource(R.drawable.img_project_empty)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            // dpToPx(100) at density 2.75 gives 275px square for the empty-state image.
            addView(img, LinearLayout.LayoutParams(dpToPx(100), dpToPx(100)))

            val titleText = TextView(context).apply {
                text = "在项目下发起新任务"
                textSize = 16f
                setTextColor(android.graphics.Color.parseColor("#000000"))
                gravity = android.view.Gravity.CENTER
                // Typeface.create with a numeric weight needs API 28 or higher; 500 is a medium
                // weight, not italic.
                typeface = Typeface.create(
                    typeface,
                    500,
                    false
                )
            }
            addView(
                titleText,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(32)
                ).apply { topMargin = dpToPx(12) }
            )
        }
        // Centered in the card, which updateTaskCardHeight then sizes for zero tasks.
        taskCard.addView(container, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.Gravity.CENTER
        ))
    }

    private fun showTaskList() {
        taskList.visibility = View.VISIBLE
        taskList.layoutManager = LinearLayoutManager(this)
        // A new layout manager and adapter are set on every call; with no item animator the
        // rebuilt list does not animate in.
        taskList.itemAnimator = null
        taskList.adapter = ProjectTaskAdapter(
            snapshot.tasks,
            onClick = ::openTaskSession,
            onMoreClick = ::showTaskActions
        )
    }

    /**
     * Multiple selection comes back in clipData and a single file may come only in data; data is
     * read only when clipData gave no Uri, so a file is never added twice.
     */
    private fun extractUris(intent: Intent?): List<Uri> {
        if (intent == null) return emptyList()
        val uris = mutableListOf<Uri>()
        // Handle single-file (data) vs multi-file (clipData)
        intent.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                clip.getItemAt(i).uri?.let { uris.add(it) }
            }
        }
        if (uris.isEmpty()) {
            intent.data?.let { uris.add(it) }
        }
        return uris
    }

    private fun dismissInputDialog() {
        inputActionDialog?.dismissAllowingStateLoss()
        inputActionDialog = null
        // Also clears the input bar's dialog flag, which showInputActionDialog set when it opened
        // the dialog.
        inputBar.setActionDialogShown(false)
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero: 48dp at density 2.625 is 126px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * Handles camera results: a photo-solve result starts a chat, a plain photo is
     * added to the input as an image attachment.
     */
    private fun onSolvePhotoResult(result: ActivityResult) {
        val cameraUri = pendingCameraUri
        // Cleared before the result code check, so every return path, including cancel, drops the
        // pending Uri.
        pendingCameraUri = null
        if (result.resultCode != RESULT_OK) return

        val data = result.data
        // A "solve" result carries a parcelable answer and starts a chat instead of adding the
        // photo.
        if (data?.getStringExtra("extra_result_kind") == "solve") {
            val solve = result.data?.getParcelableExtra<SolvePhotoResult>("extra_solve_result")
            handleSolveResult(solve)
            return
        }

        // A plain photo needs the Uri given to the camera; without it there is nothing to attach.
        cameraUri ?: return
        dismissInputDialog()
        // Each attachment the input bar accepts starts uploading right away.
        val attachments = inputBar.addImageUris(listOf(cameraUri))
        attachments.forEach { attachmentController?.uploadAttachment(it) }
    }

    /**
     * Handles a photo-solve return: converts it to prompt input and starts the chat.
     */
    private fun handleSolveResult(solveResult: SolvePhotoResult?) {
        // A null result or a failed mapping both end in the failure toast and no chat.
        val promptInput = solveResult?.let {
            SolvePhotoMapper.toPromptInput(it)
        }
        if (promptInput == null) {
            Toast.makeText(this, "拍照解题失败，请重试", Toast.LENGTH_SHORT).show()
            return
        }
        dismissInputDialog()
        // The new handoff id is kept in lastHandoffId and passed to the chat as its prewarm
        // handoff id.
        val payload = ProjectInputPayload(promptInput.text)
        lastHandoffId = payload.handoffId
        // Attachments JSON is sent only when the mapped prompt has file parts; otherwise the extra
        // stays null.
        launchChat(
            prompt = payload.text,
            prewarmHandoffId = payload.handoffId,
            sendAttachmentsJson = if (promptInput.fileParts.isEmpty()) null
                else Gson().toJson(promptInput.fileParts)
        )
    }

    private fun openCamera() {
        dismissInputDialog()
        // The file name uses the current time in milliseconds, so each capture writes a new file
        // in the cache directory.
        val imageFile = File(cacheDir, "camera_" + System.currentTimeMillis() + ".jpg")
        // The authority string has to match a FileProvider declared with that authority, or
        // getUriForFile fails.
        val uri = TzFileProvider.getUriForFile(
            this, "com.baidu.dumate.fileProvider", imageFile
        )
        pendingCameraUri = uri
        val intent = Intent(this, DumateCameraActivity::class.java)
        // The camera activity writes the photo to this Uri, which is why it is also saved in
        // pendingCameraUri.
        intent.putExtra("output", uri)
        intent.putExtra("extra_camera_mode", "PHOTO")
        intent.putExtra("extra_upper_entrance", "camera")
        cameraLauncher.launch(intent)
    }

    /**
     * Loads the project detail and its tasks; results of stale requests are dropped.
     */
    private fun loadProject(projectId: String) {
        // Each call takes a new generation; if load A gets 1 and a later load B gets 2, A's result
        // finds requestGeneration at 2 and is dropped.
        val myGeneration = ++requestGeneration
        // Show the skeleton only before the first successful load.
        if (!projectLoaded) applyLoadState(LoadState.LOADING)
        lifecycleScope.launch {
            // runCatching also catches coroutine cancellation, so the failure branch below
            // rethrows CancellationException instead of logging it.
            val result = runCatching { ProjectRequests().loadProjectDetail(projectId) }

            // Drop the result when the page is released or a newer request was started.
            if (isFinishing || isDestroyed) return@launch
            // Stale results from an older load are dropped even if they succeeded.
            if (myGeneration != requestGeneration) return@launch
            result.exceptionOrNull()?.let { throwable ->
                if (throwable is CancellationException) throw throwable
                AppLogger.error("ProjectDetail", "load project detail failed, projectId=" + projectId, throwable)
            }

            val project = result.getOrNull()
            // A thrown error and a null response are handled the same way. After a successful load
            // a later failure only shows the toast and keeps the list on screen.
            if (project == null) {
                ToastUtils.showToast("项目详情加载失败，请重试")
                if (!projectLoaded) {
                    applyLoadState(LoadState.FAILED)
                    // Empty-state card for missing/failed responses.
                    taskCard.removeAllViews()
                    taskCard.addView(taskList)
                    showEmptyState()
                    taskCard.post { updateTaskCardHeight() }
                }
                return@launch
            }

            // Keep list-page title/description when detail is empty.
            val title = project.title.ifBlank { snapshot.title }
            val description = project.description.ifBlank { snapshot.description }
            // The fresh snapshot replaces the tasks; only blank title or description fall back to
            // the earlier values.
            snapshot = ProjectDetailSnapshot.fromProject(project).copy(title = title, description = description)
            projectLoaded = true
            // projectLoaded is already true here, so LOADED hides the skeleton for good and later
            // reloads never show it again.
            applyLoadState(LoadState.LOADED)

            // Rebind header fields from the refreshed snapshot.
            findViewById<TextView>(R.id.projectTitle).text = snapshot.title
            val descriptionView = findViewById<TextView>(R.id.projectDescription)
            descriptionView.text = snapshot.description
            descriptionView.visibility = if (snapshot.description.isBlank()) View.GONE else View.VISIBLE

            // Refresh the task card in place so cached cards never stack on top of each other.
            taskCard.removeAllViews()
            taskCard.addView(taskList)
            // Picks the empty card or the list from the refreshed snapshot; the card height is set
            // after the next layout.
            if (snapshot.isEmpty) showEmptyState() else showTaskList()
            taskCard.post { updateTaskCardHeight() }
        }
    }

    /**
     * Opens the artifact picker and brings the selected personal artifacts into the input.
     */
    private fun openFilePicker() {
        // Checks the file limit before any request or dialog is started.
        if (!inputBar.canAddFileAttachment()) {
            Toast.makeText(this, "文件数量已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        // Starts the artifact request before the dialog appears and gives it the Deferred, so
        // loading overlaps with opening; lifecycleScope cancels it if the page is destroyed.
        val preloadDeferred = lifecycleScope.async(Dispatchers.IO) {
            loadArtifactsResult()
        }
        val dialog = FileLibraryPickerDialog.newInstance().apply {
            setPreloadedResult(preloadDeferred)
            // A cached first page, if there is one, is shown at once as the initial items.
            FileLibraryPickerDialog.getCachedPage()?.let { (entries, nextHighWater) ->
                setInitialItems(entries, nextHighWater)
            }
            // The picked artifacts are downloaded and attached by attachArtifacts.
            setSelectionListener { selected -> attachArtifacts(selected) }
        }
        dialog.show(supportFragmentManager, "FileLibraryPickerDialog")
    }

    /** Resolves the picked artifacts off the main thread and adds them as file attachments. */
    private fun attachArtifacts(artifacts: List<PersonalArtifactBean>) {
        if (artifacts.isEmpty()) return
        // Free file slots are read once here and cap how many artifacts are downloaded.
        val remaining = inputBar.remainingFileSlots()
        if (remaining <= 0) return
        // With no controller, before setup or after destroy, the selection is ignored.
        val controller = attachmentController ?: return
        lifecycleScope.launch {
            // Downloads run on the IO dispatcher; the page-alive check follows because the page
            // may close during the download.
            val files = withContext(Dispatchers.IO) {
                collectDownloadedFiles(artifacts, remaining)
            }
            if (isFinishing || isDestroyed) return@launch
            // An empty result means none of the picked artifacts gave a downloaded file.
            if (files.isEmpty()) {
                ToastUtils.showToast(getString(R.string.file_add_conversation_fail))
                return@launch
            }
            controller.addPickedFiles(files)
        }
    }

    /**
     * Starts the full chat Activity with the project snapshot.
     */
    private fun launchChat(
        sessionId: String? = null,
        sessionTitle: String? = null,
        prompt: String? = null,
        isNewSession: Boolean = false,
        jobId: String? = null,
        schedulerMode: String? = null,
        activeDeviceId: String? = null,
        activeDeviceName: String? = null,
        activeWorkingDir: String? = null,
        prewarmHandoffId: String? = null,
        sendAttachmentsJson: String? = null,
        skillNames: List<String> = emptyList(),
        pluginIds: List<String> = emptyList(),
        pluginNames: List<String> = emptyList(),
        source: String? = null
    ) {
        // The capsule device selection applies only to new chats; existing sessions keep their own.
        val selection = if (sessionId.isNullOrEmpty()) projectState else null
        // Fallback order per field: for a new chat with device X chosen in the capsule bar, X is
        // used even if a task device is passed; for a task with a session id, selection is null
        // and the task's own device and directory are used.
        val resolvedDeviceId = selection?.deviceId ?: activeDeviceId
        val resolvedDeviceName = selection?.deviceName ?: activeDeviceName
        val resolvedWorkingDir = selection?.directory ?: activeWorkingDir
        // Every chat carries the project id, title and description from the current snapshot.
        val intent = DuMateChatActivity.createProjectDetailIntent(
            context = this,
            sessionId = sessionId,
            sessionTitle = sessionTitle,
            prompt = prompt,
            isNewSession = isNewSession,
            jobId = jobId,
            schedulerMode = schedulerMode,
            activeDeviceId = resolvedDeviceId,
            activeDeviceName = resolvedDeviceName,
            activeWorkingDir = resolvedWorkingDir,
            source = source,
            projectId = snapshot.projectId,
            projectTitle = snapshot.title,
            projectDescription = snapshot.description,
            prewarmHandoffId = prewarmHandoffId,
            sendAttachmentsJson = sendAttachmentsJson,
            skillNames = skillNames,
            pluginIds = pluginIds,
            pluginNames = pluginNames
        )
        startActivity(intent)
    }

    // ---- Task open/share ----

    /**
     * Opens a task row in the full conversation, keeping the task's session identifiers.
     */
    private fun openTaskSession(task: ProjectTask) {
        // A task without a session id cannot open a conversation, so only a toast is shown.
        if (task.sessionId.isBlank()) {
            ToastUtils.showToast("该任务暂无可用会话")
            return
        }
        launchChat(
            sessionId = task.sessionId,
            sessionTitle = task.title,
            jobId = task.jobId,
            schedulerMode = task.schedulerMode,
            activeDeviceId = task.deviceId,
            activeWorkingDir = task.directory
        )
    }

    /**
     * Opens the task's conversation with the "shareSession" source.
     */
    private fun shareTaskSession(task: ProjectTask) {
        // Same fields as openTaskSession, plus the "shareSession" source for the chat page.
        launchChat(
            sessionId = task.sessionId,
            sessionTitle = task.title,
            jobId = task.jobId,
            schedulerMode = task.schedulerMode,
            activeDeviceId = task.deviceId,
            activeWorkingDir = task.directory,
            source = "shareSession"
        )
    }

    private fun applyTaskRemoval(sessionId: String) {
        // Removes every task row for that session id from a copy of the snapshot.
        val updated = ProjectTaskFilter.removeTasksForSession(snapshot, sessionId)
        // When nothing matched, the snapshot is unchanged and the card is not rebuilt.
        if (updated == snapshot) return
        snapshot = updated
        // Same rebuild sequence as loadProject: clear the card, add the list back, then show empty
        // state or list.
        taskCard.removeAllViews()
        taskCard.addView(taskList)
        if (snapshot.isEmpty) showEmptyState() else showTaskList()
        taskCard.post { updateTaskCardHeight() }
    }

    /** Pushes the current device selection into the capsule bar. */
    private fun updateCapsules() {
        // Pushes the current selection; the connect entry is visible only while remote control is
        // enabled in user prefs.
        capsules.setConnectState(ConnectComputerState(
            text = projectState.displayLabel(),
            connected = projectState.hasDevice,
            online = projectState.online,
            enabled = true,
            entryVisible = UserLogicPrefs.isRemoteControlEnabled(),
            deviceName = projectState.deviceName,
            workspaceName = projectState.workspaceName
        ))
    }

    /** The breathing skeleton is shown only while loading before the first successful load. */
    private fun applyLoadState(state: LoadState) {
        // Can run before initViews has set the views; then it does nothing.
        if (!::skeletonView.isInitialized) return
        // Only LOADING before the first successful load shows the skeleton; any other state, or a
        // reload, shows the card.
        val showSkeleton = state == LoadState.LOADING && !projectLoaded
        skeletonView.visibility = if (showSkeleton) View.VISIBLE else View.GONE
        taskCard.visibility = if (showSkeleton) View.GONE else View.VISIBLE
        if (showSkeleton) {
            // One breathing step goes from alpha 0.55 to 1 over 800ms; the end action calls
            // applyLoadState again, giving a loop that stops once the skeleton is hidden or the
            // animation is cancelled.
            skeletonView.animate().cancel()
            skeletonView.alpha = 0.55f
            skeletonView.animate()
                .alpha(1f)
                .setDuration(800L)
                .withEndAction { restartSkeletonAnimation() }
                .start()
        } else {
            skeletonView.animate().cancel()
            skeletonView.alpha = 1f
        }
    }

    private fun restartSkeletonAnimation() {
        // Restarts only while the skeleton is still visible, which ends the loop after loading
        // hides it.
        if (skeletonView.visibility == View.VISIBLE) applyLoadState(LoadState.LOADING)
    }

    /** Sizes the task card to its rows, limited by the space left in the content area. */
    private fun updateTaskCardHeight() {
        val taskCount = snapshot.tasks.size
        // The wanted list height is worked out in dp for the task count, then converted to pixels.
        val contentHeightPx = dpToPx(ProjectListSizing.calculateListHeight(taskCount))
        // Space from the card's top to the content's bottom padding: 2000px content, card top at
        // 300px and 100px padding leave 1600px.
        val availableHeightPx = contentView.height - taskCard.top - contentView.paddingBottom
        val targetHeight = ProjectListSizing.resolveCount(taskCount, contentHeightPx, availableHeightPx)
        // Layout params are set again only when the height changes, which avoids a new layout pass
        // on every call.
        if (taskCard.layoutParams.height != targetHeight) {
            taskCard.layoutParams = taskCard.layoutParams.apply { height = targetHeight }
        }
    }

    /** Decides whether a task ran on a desktop device rather than in the cloud. */
    private fun isDesktopTask(task: ProjectTask): Boolean {
        // An explicit "desktop" or "cloud" execution environment, in any case and spacing, decides
        // at once.
        val execEnv = task.execEnv.orEmpty().trim().lowercase(Locale.ROOT)
        if (execEnv == "desktop") return true
        if (execEnv == "cloud") return false
        // Failing that, a task with a job id and a "local" scheduler mode counts as desktop.
        if (!task.jobId.isNullOrEmpty() &&
            task.schedulerMode.orEmpty().trim().equals("local", ignoreCase = true)
        ) {
            return true
        }
        // Device ids carry the platform after '|', e.g. "...|darwin.x".
        val platform = task.deviceId
            ?.substringAfter('|', "")
            ?.substringBefore('.')
            ?.lowercase(Locale.ROOT)
        // "abc|windows.x64" gives "windows" and counts as desktop; an id with no '|' gives an
        // empty platform and counts as cloud.
        return platform == "darwin" || platform == "windows"
    }

    // ---- History drawer ----

    /** Wires the shared history drawer. */
    private fun initHistoryDrawer() {
        // Installs the drawer into this page; setupListeners must run after this so the voice
        // overlay is added over the drawer.
        val (drawerLayout, drawerView, edgeHandle) = HistoryDrawerDelegate.installDrawer(this)
        historyDrawer = HistoryDrawerDelegate(
            this,
            drawerLayout,
            drawerView,
            edgeHandle,
            object : HistoryDrawerDelegate.HistoryDrawerCallbacks {
                override fun onNewChat() {
                    // New chats from the drawer go through the chat activity's drawer entry point
                    // without project fields.
                    DuMateChatActivity.startChatFromDrawer(this@ProjectDetailActivity)
                }

                override fun onTaskOpen(task: DrawerItem.Task) {
                    // Opens the drawer task with its own session, device and directory; capsule
                    // selection is not applied.
                    DuMateChatActivity.startChatFromDrawer(
                        this@ProjectDetailActivity,
                        targetSessionId = task.sessionID,
                        targetSessionTitle = task.title,
                        jobId = task.jobId,
                        schedulerMode = task.schedulerMode,
                        activeDeviceId = task.deviceId,
                        activeWorkingDir = task.directory
                    )
                }

                // This page has no session of its own to report as active.
                override fun getActiveSessionId(): String? = null

                // Whether the panel is on comes from the default state built by the project panel
                // factory.
                override fun isPanelEnabled() = ProjectPanelStateFactory.createDefaultState().isEnabled
            }
        )
    }

    // ---- InputEventListener implementation ----

    override fun onSendButtonClick(
        text: String,
        attachmentList: List<AttachmentItem>,
        fileAttachmentList: List<FileAttachmentItem>,
        skillNames: List<String>,
        pluginIds: List<String>,
        pluginNames: List<String>,
        invokeWays: Map<String, String>,
        privacyMode: Boolean,
        quotes: List<InputQuote>
    ) {
        // Image and file attachments are turned into the file parts sent with the prompt.
        val fileParts: List<SessionPromptAsyncRequest.FilePart> = AttachmentController.buildFileParts(
            this, attachmentList, fileAttachmentList
        )
        // An empty message with no file parts is ignored.
        if (text.isBlank() && fileParts.isEmpty()) return

        // Prewarm state is reset before leaving for the chat.
        sandboxPrewarmController?.reset()

        val payload = ProjectInputPayload(text)
        lastHandoffId = payload.handoffId
        // JSON is built only when there are file parts; a text-only send passes null.
        val attachmentsJson = if (fileParts.isEmpty()) null else Gson().toJson(fileParts)
        launchChat(
            prompt = payload.text,
            prewarmHandoffId = payload.handoffId,
            sendAttachmentsJson = attachmentsJson,
            skillNames = skillNames,
            pluginIds = pluginIds,
            pluginNames = pluginNames
        )
    }

    override fun onCameraClick() {
        // The camera adds an image, so it needs a free image slot like the photo picker.
        if (inputBar.remainingAttachmentSlots() <= 0) {
            Toast.makeText(this, "图片数量已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        // Opens the camera only after the permission result, with this title and subtitle for the
        // explanation dialog.
        requestPermissions(arrayOf(Manifest.permission.CAMERA)) {
            doOnResult { openCamera() }
            doOnDenied { }
            // A retry calls onCameraClick again, so the slot check and the request both run anew.
            doOnRetry { _, _ -> onCameraClick() }
            setTitleAndSubtitle(
                "申请相机权限说明",
                "请授权相机权限，用于拍照发图、拍照上传等功能"
            )
        }
    }

    override fun onPhotoClick() {
        val remainingImageSlots = inputBar.remainingAttachmentSlots()
        if (remainingImageSlots <= 0) {
            Toast.makeText(this, "图片数量已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        // The picker allows images and videos, up to the 5 items set when the launcher was
        // registered.
        imagePickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        )
    }

    override fun onFileClick() {
        if (!inputBar.canAddFileAttachment()) {
            Toast.makeText(this, "文件数量已达上限", Toast.LENGTH_SHORT).show()
            return
        }
        // Asks for any MIME type, only openable content, and allows picking several files.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        filePickerLauncher.launch(intent)
    }

    override fun onSlashTrigger(cursorPosition: Int) {
        // Opens the skill sheet at the cursor where the slash was typed.
        inputActionController?.showSkillSheetAt(cursorPosition)
    }

    override fun startUpload(attachment: Attachment) {
        attachmentController?.uploadAttachment(attachment)
    }

    /** Retry after a failed parse: the upload is kept and only the parse runs again. */
    override fun parseAttachment(attachment: Attachment) {
        attachmentController?.startUpload(attachment)
    }

    override fun isLoggedIn(): Boolean {
        return LoginManager.isLoggedIn()
    }

    override fun startLogin() {
        // Starts login without a callback, so nothing runs when login finishes.
        LoginManager.login(this, "", "", null)
    }

    /**
     * Runs onSuccess now when logged in, else only after a login succeeds.
     */
    override fun checkLogin(onSuccess: () -> Unit) {
        if (LoginManager.isLoggedIn()) {
            onSuccess()
        } else {
            LoginManager.login(this, "", "", object : LoginCallback() {
                override fun onLoginSuccess() = onSuccess()
            })
        }
    }

    override fun onSkillClick() {
        inputActionController?.showSkillSheet()
        // Reports the skill dialog with the "new_task" tag.
        DumateUbcManager.reportDialogSkill("new_task")
    }

    /** Recording needs the microphone; the permission is asked when voice mode is chosen. */
    override fun onVoiceClick() {
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO)) {
            setTitleAndSubtitle("申请麦克风权限说明", "请授权麦克风权限，用于语音输入")
        }
    }

    override fun onVoiceGestureState(gestureState: VoiceGestureState) {
        // Gesture and zone changes go straight to the voice controller.
        voiceInputController?.onGestureChanged(gestureState)
    }

    override fun onVoiceGestureUp(zone: VoiceGestureZone) {
        voiceInputController?.onZoneChanged(zone)
    }

    /** The stop button and the lifecycle pause share this name; the project page has no reply to stop. */
    public override fun onPause() {
        super.onPause()
    }

    override fun saveTextFile(
        fileName: String,
        content: String,
        onComplete: (Boolean) -> Unit
    ) {
        // Without a controller, before setup or after destroy, saving reports failure at once.
        val controller = attachmentController
        if (controller == null) {
            onComplete(false)
            return
        }
        controller.saveTextAsAttachment(fileName, content, onComplete)
    }

    /** Forwards the sandbox level to the prewarm controller. */
    override fun onInputActivity(sandboxLevel: Int) {
        // Each input activity asks the prewarm controller to schedule a prewarm for this sandbox
        // level.
        sandboxPrewarmController?.schedulePrewarm(sandboxLevel)
    }

    /** The project page has no host sheets, so the dismissal completes immediately. */
    fun dismissSheet(sheetId: String?, onDismiss: () -> Unit) {
        onDismiss()
    }

    override fun getSessionId(): String? {
        // The project page has no current session of its own.
        return null
    }

    override fun onAddActionClick() {
        showInputActionDialog()
    }

    /**
     * Only dismisses; the dismiss hook from showInputActionDialog clears the field and the input
     * bar flag.
     */
    override fun onActionDialogClose() {
        inputActionDialog?.dismissAllowingStateLoss()
    }

    override fun cancelUpload(attachmentId: String) {
        // Cancelling an upload removes the attachment by its id.
        attachmentController?.removeAttachment(attachmentId)
    }

    override fun onDidSend() {
        // Default no-op.
    }

    /** The model-tier entry is off on this page, so there is no tier to switch. */
    override fun switchModelTier(sessionId: String?, onComplete: () -> Unit) {
        // Calls onComplete at once so callers waiting on a tier switch are not left hanging.
        onComplete()
    }

    private fun onImagesPicked(uris: List<Uri>) {
        // An empty list means the picker closed with no pick, so the dialog stays open.
        if (uris.isNotEmpty()) {
            dismissInputDialog()
            attachmentController?.addDroppedFiles(uris)
        }
    }

    private fun onFilePickResult(result: ActivityResult) {
        // A cancelled picker or a result with no Uri leaves the input and dialog as they are.
        if (result.resultCode != RESULT_OK) return
        val uris = extractUris(result.data)
        if (uris.isEmpty()) return
        dismissInputDialog()
        attachmentController?.addPickedFiles(uris)
    }

    private fun setupInsetListeners() {
        // The content root gives the status bar inset to the toolbar, the input bar takes the
        // system bar bottom, and keyboard height changes redo the layout.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { _, windowInsets ->
            applyToolbarInsets(windowInsets)
        }
        ViewCompat.setOnApplyWindowInsetsListener(inputBar) { view, windowInsets ->
            applyInputInsets(view, windowInsets)
        }
        WindowUtils.observeKeyboardHeight(this) { heightPx ->
            keyboardHeight = heightPx.coerceAtLeast(0)
            applyLayoutInsets()
        }
    }

    private fun applyLayoutInsets() {
        // The layout state comes only from whether input is expanded and the current keyboard
        // height.
        val state = ProjectDetailInputLayoutCalculator.createLayoutState(
            inputShown = inputExpanded,
            bottomInset = keyboardHeight
        )
        (inputBar.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Keeps the input bar pinned to the bottom of the parent, with no margin and no top
            // constraint.
            topToBottom = ConstraintLayout.LayoutParams.UNSET
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            bottomMargin = 0
        }.also { inputBar.layoutParams = it }
        // Only the bottom padding changes; the other sides keep their current values.
        rootView.setPadding(
            rootView.paddingLeft,
            rootView.paddingTop,
            rootView.paddingRight,
            state.contentBottomInsetPx
        )
        contentView.visibility = if (state.contentVisible) View.VISIBLE else View.GONE
        // Capsules and content are shown or hidden from the same state, so both follow the
        // keyboard and expand state together.
        capsules.visibility = if (state.capsulesVisible) View.VISIBLE else View.GONE
    }

    private fun applyToolbarInsets(windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // The status bar top becomes the toolbar's top padding, so its contents sit below the
        // status bar.
        val statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
        toolbar.setPadding(
            toolbar.paddingLeft,
            statusBarInsets.top,
            toolbar.paddingRight,
            toolbar.paddingBottom
        )
        toolbar.layoutParams = toolbar.layoutParams.apply {
            // At density 3 with a 72px status bar, height is 144 + 72 = 216px.
            height = dpToPx(48) + statusBarInsets.top
        }
        // The insets are returned unchanged, so other views still receive them.
        return windowInsets
    }

    private fun applyInputInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Bottom padding is the navigation bar inset plus 4dp of spacing.
        view.updatePadding(
            bottom = systemBarsInsets.bottom + dpToPx(4)
        )
        return windowInsets
    }

    private fun setupListeners() {
        // The menu button toggles the drawer; before the drawer exists it does nothing.
        findViewById<View>(R.id.projectMenu).setOnClickListener {
            if (historyDrawer?.isDrawerOpen() == true) {
                historyDrawer?.closeDrawer()
            } else {
                historyDrawer?.openDrawer()
            }
        }

        // Keep the connect-computer entry in project detail even when the chat page hides it.
        capsules.onConnectComputerClick = { checkDeviceLinkStatus() }

        // Report exposure when the entry becomes visible.
        capsules.onConnectComputerExposure = { DumateUbcManager.reportRemoteControlButtonShow() }

        // Sync the layout when the expanded input state changes.
        inputBar.setOnInputExpandedChanged { expanded ->
            inputExpanded = expanded
            // Expanding or collapsing the input redoes the layout at once, with the current
            // keyboard height.
            applyLayoutInsets()
        }

        // The input view is bound to this activity as its event listener.
        inputBarBinder = InputController(inputBar, this)
        inputBarBinder?.bind()

        // The predicate is evaluated each time, so it always sees the latest projectState.
        sandboxPrewarmController = SandboxPrewarmController(this) {
            projectState.hasDevice && projectState.online
        }

        // Uploads run on lifecycleScope with no session id and stop once the page is finishing or
        // destroyed.
        attachmentController = AttachmentController(
            context = this,
            inputView = inputBar,
            scope = lifecycleScope,
            getSessionId = { null },
            isActive = { !isFinishing && !isDestroyed }
        )

        inputActionController = SkillSheetController(this, inputBar)
        // The voice controller is started as soon as it is built, with an empty callback.
        voiceInputController = VoiceInputController(this, inputBar) { }.also { controller ->
            controller.start()
        }

        // Keeps the model-tier entry hidden, in line with the no-op switchModelTier.
        inputBar.setModelTierEntryAllowed(false)
    }

    private fun showTaskActions(task: ProjectTask) {
        DumateUbcManager.reportProjectOperationPopupShow()
        // Task rows sit at even adapter positions; odd positions are dividers.
        val adapterIndex = snapshot.tasks.indexOf(task) * 2
        val holder = taskList.findViewHolderForAdapterPosition(adapterIndex)
            as? ProjectTaskAdapter.TaskViewHolder
        // If the row is off screen or not found, the anchor falls back to the row view and then to
        // the whole list.
        val anchor = holder?.more ?: holder?.itemView ?: taskList
        // Share goes to shareTaskSession; rename and delete come back through taskActionHost's
        // listener.
        taskActionHost.showTaskMenu(
            anchor = anchor,
            item = buildDrawerTask(task),
            actions = SessionTaskActionCatalog.defaultActions,
            onShare = { shareTaskSession(task) },
            onCancel = {},
            onDismiss = {}
        )
    }

    /** Builds the project task row into the shared DrawerItem form. */
    private fun buildDrawerTask(task: ProjectTask): DrawerItem.Task {
        // Icon type 1 marks tasks with a job id, 0 marks the rest.
        return DrawerItem.Task(
            title = task.title,
            iconType = if (task.jobId.isNullOrEmpty()) 0 else 1,
            sessionID = task.sessionId,
            deviceId = task.deviceId,
            directory = task.directory,
            jobId = task.jobId,
            schedulerMode = task.schedulerMode,
            execEnv = task.execEnv
        )
    }

    /** Shows the input "plus" action dialog. */
    private fun showInputActionDialog() {
        // Don't re-show if dialog is already visible.
        if (inputActionDialog?.isAdded == true) return

        // The new dialog is stored before showing, so its dismiss hook can check whether it is
        // still the current one.
        val dialog = DumateInputActionDialog.create()
        inputActionDialog = dialog
        dialog.apply {
            setOnCamera { onCameraClick() }
            setOnPhoto { onPhotoClick() }
            setOnFile { onFileClick() }
            setOnArtifact { openFilePicker() }
            setOnSkill { onSkillClick() }
            setOnDismiss {
                // Identity check: a late dismiss from an older dialog must not clear a newer one
                // or reset the input bar flag.
                if (inputActionDialog === this) {
                    inputActionDialog = null
                    inputBar.setActionDialogShown(false)
                }
            }
        }
        inputBar.setActionDialogShown(true)
        // commitAllowingStateLoss lets the dialog be added even if state was already saved.
        supportFragmentManager.beginTransaction()
            .add(dialog, "DumateInputActionDialog")
            .commitAllowingStateLoss()
    }

    /** Checks linked devices and shows either the device sheet or the connect guide. */
    private fun checkDeviceLinkStatus() {
        // Does nothing when remote control is off, so the entry has no effect.
        if (!UserLogicPrefs.isRemoteControlEnabled()) return
        if (isFinishing || isDestroyed) return
        VibrationHelper.vibrateOneShot(this)
        DumateUbcManager.reportRemoteControlButtonClick()
        lifecycleScope.launch {
            // null distinguishes fetch failure from the legitimate empty-device case.
            val devices = runCatching { DesktopDeviceFetcher().fetchDevices() }.getOrNull()
            // Dialog lifecycle needs fresh page-alive state.
            if (isFinishing || isDestroyed) return@launch
            // A fetch failure (null) and an empty list both open the connect guide; only a
            // non-empty list opens the device sheet.
            if (devices == null || devices.isEmpty()) {
                DumateUbcManager.reportLinkRemoteControlPopup("first_link")
                ConnectGuideSheet.newInstance().show(supportFragmentManager, "ProjectConnectGuideSheet")
            } else {
                DumateUbcManager.reportLinkRemoteControlPopup("link_success")
                showConnectDeviceSheet(devices)
            }
        }
    }

    /** Device sheet for already-linked desktop devices. */
    private fun showConnectDeviceSheet(devices: List<DesktopDeviceListBean.Device>) {
        val sheet = ConnectDeviceSheet.newInstance()
        sheet.devices = devices
        // Picking a workspace sets the full selection, including the device's online flag, and
        // refreshes the capsules.
        sheet.onWorkspaceSelected = { device, workspace ->
            projectState = ProjectComputerSelectionFactory.create(
                deviceId = device.deviceId,
                deviceName = device.deviceName,
                workspaceName = workspace.name,
                directory = workspace.path,
                online = device.isOnline
            )
            updateCapsules()
        }
        // Cancelling clears the selection, so new chats are sent without a device.
        sheet.onCancel = {
            projectState = ProjectComputerSelectionFactory.empty()
            updateCapsules()
        }
        // Adding a device opens the connect guide, created with the flag true.
        sheet.onAddDevice = {
            DumateUbcManager.reportLinkRemoteControlPopup("link_new_device")
            ConnectGuideSheet.newInstance(true).show(supportFragmentManager, "ProjectConnectGuideSheet")
        }
        sheet.show(supportFragmentManager, "ProjectConnectDeviceSheet")
    }

    /** Task list with a divider row between consecutive tasks. */
    inner class ProjectTaskAdapter(
        private val tasks: List<ProjectTask>,
        private val onClick: (ProjectTask) -> Unit,
        private val onMoreClick: (ProjectTask) -> Unit
    ) : RecyclerView.Adapter<ProjectTaskAdapter.TaskViewHolder>() {

        override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
            // Divider rows have nothing to bind; row 2k shows task k.
            if (getItemViewType(position) == 1) return
            val task = tasks[position / 2]
            holder.title?.text = task.title
            holder.time?.text = DateLabelFormatter.formatTime(task.updatedAt)
            holder.icon?.setImageResource(
                if (isDesktopTask(task)) R.drawable.ic_device_desktop_16
                else R.drawable.ic_device_cloud_24
            )
            holder.itemView.setOnClickListener { onClick(task) }
            holder.more?.setOnClickListener { onMoreClick(task) }
        }

        override fun getItemCount(): Int {
            // n tasks need n rows plus n - 1 dividers: 3 tasks give 5 positions.
            return if (tasks.isEmpty()) 0 else tasks.size * 2 - 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position % 2 == 0) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            // Type 0 inflates the task row; type 1 is a plain colored divider view.
            val view = if (viewType == 0) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_project_detail_task, parent, false)
            } else {
                View(parent.context).apply {
                    setBackgroundColor(0xFFE6EAF0.toInt())
                    // Half a dp rounded down, at least 1px: density 3 gives 1px, density 1.5 gives
                    // 0 raised to 1.
                    val dividerHeight = maxOf(1, (resources.displayMetrics.density * 0.5f).toInt())
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight)
                }
            }
            return TaskViewHolder(view)
        }

        /**
         * The fields are nullable because divider views have none of these ids, so binding uses ?.
         * calls.
         */
        inner class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView? = view.findViewById(R.id.taskTitle)
            val time: TextView? = view.findViewById(R.id.taskTime)
            val icon: ImageView? = view.findViewById(R.id.taskIcon)
            val more: View? = view.findViewById(R.id.taskMore)
        }
    }

    /**
     * Only one page of at most 100 artifacts is requested; other failures come back as
     * Result.failure.
     */
    private suspend fun loadArtifactsResult(): Result<ArtifactListRequest.Response> {
        // Coroutine cancellation is rethrown so it still spreads; every other exception is
        // returned as a failure.
        return try {
            Result.success(
                ArtifactListRequest().listArtifacts(limit = 100)
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the first remaining artifacts are considered; download URL wins over preview URL, and
     * artifacts with neither are skipped.
     */
    private fun collectDownloadedFiles(artifacts: List<PersonalArtifactBean>, remaining: Int) =
        artifacts.take(remaining).mapNotNull { artifact ->
            val url = artifact.downloadUrl ?: artifact.previewUrl ?: return@mapNotNull null
            // Name fallback: filename, then the last segment of relativePath ("a/b/c.pdf" gives
            // "c.pdf"), then "file".
            val displayName = artifact.filename
                ?: artifact.relativePath?.substringAfterLast('/')
                ?: "file"
            // Downloads into the cache directory; items for which this returns null are dropped by
            // mapNotNull.
            ArtifactDownloader.downloadArtifact(cacheDir, url, displayName)
        }

    private inner class CameraPermissionGranted : (Boolean) -> Unit {
        override fun invoke(isGranted: Boolean) {
            // Only a grant marks the permission as requested; openCamera runs in both cases.
            if (isGranted) {
                lifecycleScope.launch {
                    PermissionDialogHelper.markPermissionRequested(this@ProjectDetailActivity, Manifest.permission.CAMERA)
                }
            }
            openCamera()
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
            openTaskSession(task)
        }
    }

    private inner class ShowTaskActionsRef : (ProjectTask) -> Unit {
        override fun invoke(task: ProjectTask) {
            showTaskActions(task)
        }
    }

    private inner class OpenTaskListRef : (ProjectTask) -> Unit {
        override fun invoke(task: ProjectTask) {
            openTaskSession(task)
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
            // Reports the exposure of one popup action button, using that action's label.
            DumateUbcManager.reportProjectOperationButtonShow(action.toActionLabel())
        }
    }

    private object ReportActionButtonClick : (SessionTaskAction) -> Unit {
        override fun invoke(action: SessionTaskAction) {
            // Reports a click on one popup action button, using that action's label.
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
            // Reports the remote control button only while remote control is enabled.
            if (UserLogicPrefs.isRemoteControlEnabled()) {
                DumateUbcManager.reportRemoteControlButtonShow()
            }
        }
    }
}
