/*
 * Drives a full-screen camera screen that takes or picks a photo, shows it for review and returns
 * either a saved photo or a question-solving upload result to the caller. Compose state fields
 * hold everything CameraScreen draws, and CameraX callbacks, lifecycleScope coroutines and UI
 * lambdas all write them on the main thread. A capture or album image is decoded off the main
 * thread into previewBitmap and the screen moves to ReviewState. In solve mode, runSegmentation
 * then fills in question boxes that the user can select, edit, remove or view as one question or a
 * full page. Confirming either saves the photo or uploads the chosen boxes, and a tips guide can
 * return a fixed demo result through the same solve result extras.
 */
package com.baidu.dumate.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.OrientationEventListener
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.TorchState
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.activity.camera.CameraImageHelper
import com.baidu.dumate.activity.camera.CameraMode
import com.baidu.dumate.activity.camera.CameraScreen
import com.baidu.dumate.activity.camera.CameraUploader
import com.baidu.dumate.activity.camera.CaptureState
import com.baidu.dumate.activity.camera.CropGeometry
import com.baidu.dumate.activity.camera.DeviceOrientation
import com.baidu.dumate.activity.camera.PhotoTraceLogger
import com.baidu.dumate.activity.camera.QuestionSelection
import com.baidu.dumate.activity.camera.ScanState
import com.baidu.dumate.activity.camera.SegmentHelper
import com.baidu.dumate.activity.camera.SolvePhotoResult
import com.baidu.dumate.activity.camera.SolveSubMode
import com.baidu.dumate.activity.camera.selectQuestions
import com.baidu.dumate.activity.camera.guide.GuideDemoDownloader
import com.baidu.dumate.activity.camera.guide.RecognitionDemo
import com.baidu.dumate.activity.camera.guide.TipsGuideDialog
import com.baidu.dumate.activity.camera.guide.TipsGuideEffect
import com.baidu.dumate.activity.camera.guide.TipsGuideIntent
import com.baidu.dumate.activity.camera.guide.TipsGuideViewModel
import com.baidu.dumate.activity.camera.crop.CropDecoder
import com.baidu.dumate.activity.camera.crop.CropRect
import com.baidu.dumate.activity.camera.crop.CropGeometry as CropScale
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.bos.BosUploader
import com.baidu.dumate.request.CarouselConfigCache
import com.baidu.dumate.request.PhotoCarouselConfig
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.base.utils.TzFileProvider
import com.baidu.ubc.DumateUbcManager
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds all per-screen state in fields, so any extracted helper has to go through the internal
 * accessors or the companion functions to read or change it.
 */
class DumateCameraActivity: DuMateBaseActivity() {

    /**
     * Current phase that CameraScreen renders. Most handlers first cast it to ReviewState and
     * return when the cast fails, so a callback that arrives after the screen has moved on does
     * nothing.
     */
    private val uiState = mutableStateOf<CaptureState>(CaptureState.CaptureStart)
    /**
     * Decoded image shown during review. The activity owns it and recycles the old bitmap before
     * storing a new one, so every writer must go through recyclePreview or setPreviewBitmap.
     */
    private val previewBitmap = mutableStateOf<Bitmap?>(null)
    /**
     * Starts at AUTO and is copied to the controller in onCreate and in cycleFlashMode, which
     * keeps the icon and the real capture setting the same.
     */
    private val flashMode = mutableStateOf(ImageCapture.FLASH_MODE_AUTO)
    private val currentCameraFront = mutableStateOf(true)
    /**
     * Mirrors the controller's zoomState. UI zoom gestures call setZoomRatio on the controller,
     * and the new value comes back here through the observer in onCreate.
     */
    private val zoomRatio = mutableStateOf(1f)
    private val cameraMode = mutableStateOf(CameraMode.PHOTO)
    private val solveSubMode = mutableStateOf(SolveSubMode.SINGLE)
    /**
     * Mirrors the controller's torchState. toggleTorch reads it to ask for the opposite state.
     */
    private val torchOn = mutableStateOf(false)
    private val carouselConfig = mutableStateOf(PhotoCarouselConfig.defaultConfig())
    private val deviceOrientation = mutableStateOf(DeviceOrientation.PORTRAIT)
    /**
     * Anchor bounds reported by the UI. The state object itself is handed to the guide dialog, so
     * later layout changes still reach an open dialog.
     */
    private val guideAnchorRect = mutableStateOf<Rect?>(null)
    private var guideDialog: Dialog? = null
    private var guideFile: File? = null
    /**
     * Last captured JPEG in cacheDir. onDestroy deletes it if the screen closes before the photo
     * is saved, uploaded or retaken.
     */
    private var tempFile: File? = null

    private lateinit var pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    private var cameraController: LifecycleCameraController? = null
    /**
     * Start time for the camera_bind duration, taken just before the controller is created.
     */
    private var openElapsedAt: Long = 0L
    
    /**
     * Destination from EXTRA_OUTPUT. When it is set, results are written to it and the result
     * intent carries no data Uri; when null, the created or gallery Uri is returned as data.
     */
    private var outputUri: Uri? = null
    /**
     * Source and metadata of the image shown on the crop page. Both are set only after a crop
     * preview decodes, and both are cleared once a crop runs or is cancelled. startCrop and the
     * re-decode in onConfigurationChanged each need both values.
     */
    private var pendingCropUri: Uri? = null
    private var pendingCropMeta: CropDecoder.ImageMeta? = null

    private val tipsGuideViewModel: TipsGuideViewModel by lazy {
        ViewModelProvider(this).get(TipsGuideViewModel::class.java)
    }
    /**
     * Created on first use, enabled in onResume and disabled in onPause, so it only reports while
     * the screen is in the foreground.
     */
    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // Unknown angles are skipped, so the last known orientation stays in place.
                if (orientation == ORIENTATION_UNKNOWN) return
                // fromDegrees may return null for some angles, and then the previous orientation
                // is kept.
                DeviceOrientation.fromDegrees(orientation)?.let { deviceOrientation.value = it }
            }
        }
    }
    private val solverService: SegmentHelper by lazy { SegmentHelper() }

    /**
     * Coroutine of the solve upload, cancelled by cancelUpload and onDestroy.
     */
    private var solveJob: Job? = null
    /**
     * Coroutine of the segmentation request started by runSegmentation. cancelSolveJob cancels
     * this job.
     */
    private var uploadJob: Job? = null
    /**
     * Cancel signal handed to CameraUploader so cancelUpload can stop a transfer that is already
     * running.
     */
    private var uploadTask: BosUploader.UploadTask? = null
    private var solveUploadFile: File? = null
    /**
     * Re-entry guard while a guide demo is uploading. It is set before the coroutine starts and
     * reset in its finally block.
     */
    private var guideBusy = false
    /**
     * Caller's session id from the intent. It is empty when the extra is absent and is forwarded
     * to every upload.
     */
    private var sessionId: String = ""
    private var upperEntrance: String = "camera"
    /**
     * Scale reported by the preview UI. startSolveUpload reads it once, when the upload begins.
     */
    private var viewportScale = 0f

    // The screen's state and steps as its extracted actions, callbacks and coroutines call them.
    internal val captureState get() = uiState
    internal val previewBitmapState get() = previewBitmap
    internal val cameraModeState get() = cameraMode
    internal val solveSubModeState get() = solveSubMode
    internal val orientationState get() = deviceOrientation
    internal val solveGuideShownState = mutableStateOf(false)
    internal val photoGuideShownState = mutableStateOf(false)
    /**
     * A null argument releases the current preview instead of storing null over a live bitmap.
     */
    internal fun setPreviewBitmap(bitmap: Bitmap?) { if (bitmap == null) recyclePreview() else previewBitmap.value = bitmap }
    internal fun resetProgress() = recyclePreview()
    internal fun startUpload(bitmap: Bitmap, mode: SolveSubMode) = runSegmentation(bitmap, mode)
    internal fun openSolveGuide() { solveGuideShownState.value = true; openGuide() }
    internal fun openPhotoGuide() { photoGuideShownState.value = true; openGuide() }
    internal fun showGuide() = openGuide()
    internal fun hideGuide() = tipsGuideViewModel.handleIntent(TipsGuideIntent.DismissIntent)
    internal fun prepareCapture() = setUiState(CaptureState.CaptureStart)
    internal fun resetPreview() = resetToPreview()
    internal fun dismissCropPage() = resetCrop()
    internal fun onRectSelected(rect: CropRect) = startCrop(rect)
    internal suspend fun openPickedImage(uri: Uri) = decodeImage(uri)
    internal suspend fun cropPickedImage(uri: Uri, meta: CropDecoder.ImageMeta) = decodeCroppedImage(uri, meta)
    internal fun currentSessionId(): String = sessionId

    /**
     * Setup order matters: permission check, intent extras, the picker launcher, camera binding,
     * observers, effect collection and only then the Compose content that reads all of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Without camera permission the screen shows a toast and finishes before anything is bound
        // or registered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showText("缺少相机权限")
            finish()
            return
        }

        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        sessionId = intent.getStringExtra("extra_session_id").orEmpty()
        // A missing or empty entrance extra falls back to "camera".
        upperEntrance = intent.getStringExtra("extra_upper_entrance")
            .takeIf { !it.isNullOrEmpty() } ?: "camera"
        // valueOf throws for a name that is not a CameraMode constant; runCatching turns that into
        // null, so an unknown or absent mode opens in PHOTO.
        cameraMode.value = intent.getStringExtra("extra_camera_mode")
            ?.let { runCatching { CameraMode.valueOf(it) }.getOrNull() } ?: CameraMode.PHOTO

        // AndroidX requires result launchers to be registered before the activity starts, so this
        // has to happen in onCreate. A null Uri, which the picker returns when the user backs out,
        // is ignored.
        pickImageLauncher = registerForActivityResult(
            ActivityResultContracts.PickVisualMedia()
        ) { uri ->
            if (uri != null) onPickedUri(uri)
        }

        openElapsedAt = SystemClock.elapsedRealtime()
        // Binds only the image-capture use case to the back camera, in low-latency capture mode,
        // with the flash mode from flashMode.
        val controller = LifecycleCameraController(this).apply {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            setEnabledUseCases(CameraController.IMAGE_CAPTURE)
            imageCaptureMode = ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY
            imageCaptureFlashMode = flashMode.value
            setImageCaptureTargetSize(CameraController.OutputSize(0))
        }
        // Binding to this activity lets CameraX open and close the camera with the lifecycle;
        // nothing here releases it by hand.
        controller.bindToLifecycle(this)
        cameraController = controller
        PhotoTraceLogger.reportWithDuration("camera_bind", openElapsedAt, mapOf("result" to "success"))

        // A null zoom state is skipped, so zoomRatio keeps its last value.
        cameraController?.zoomState?.observe(this) { zoom ->
            zoom?.let { zoomRatio.value = it.zoomRatio }
        }

        cameraController?.torchState?.observe(this) { torch ->
            torchOn.value = (torch == TorchState.ON)
        }

        // Launch effects start the demo pick. Dismissed effects drop the dialog reference, so
        // openGuide can show a new dialog later. Other effects are ignored.
        lifecycleScope.launch {
            tipsGuideViewModel.events.collect { event ->
                when (event) {
                    is TipsGuideEffect.Launch -> handlePickGuideSample(event.demo)
                    is TipsGuideEffect.Dismissed -> {
                        guideDialog?.dismiss()
                        guideDialog = null
                    }
                    else -> Unit
                }
            }
        }
        lifecycleScope.launch {
            // A null config keeps the default set at construction.
            CarouselConfigCache.loadCarouselConfig()?.let { carouselConfig.value = it }
        }

        setContent {
            // With no controller there is nothing to preview, so the content stays empty.
            val controllerForUi = cameraController ?: return@setContent
            val guideState = tipsGuideViewModel.state.collectAsState()
            CameraScreen(
                state = uiState.value,
                controller = controllerForUi,
                flashMode = flashMode.value,
                zoomRatio = zoomRatio.value,
                previewBitmap = previewBitmap.value,
                cameraMode = cameraMode.value,
                solveSubMode = solveSubMode.value,
                torchOn = torchOn.value,
                deviceOrientation = deviceOrientation.value,
                isGuideDialogVisible = guideState.value.visible,
                onTakePhoto = { takePicture() },
                onClose = { close() },
                onPickImage = { pickImage() },
                onToggleFlash = { cycleFlashMode() },
                onToggleCamera = { toggleCamera() },
                onToggleTorch = { toggleTorch() },
                onZoomChanged = { ratio -> cameraController?.setZoomRatio(ratio) },
                onCameraModeChanged = { mode -> cameraMode.value = mode },
                onSolveSubModeChanged = { mode -> solveSubMode.value = mode },
                onRetake = { retakePhoto() },
                onConfirm = { saveResult() },
                onRotate = { rotatePreview() },
                onBoxSelected = { qid -> setSelectedBox(qid) },
                onBoxChanged = { qid, box -> replaceBox(qid, box) },
                onRemoveBox = { removeBox() },
                onSwitchSubMode = { mode -> switchSolveMode(mode) },
                onCancelUpload = { cancelUpload() },
                onCropConfirm = { rect -> startCrop(rect) },
                onCropCancel = { resetCrop() },
                onViewportScaleChanged = { scale -> viewportScale = scale },
                onShowGuide = { openGuide() },
                onGuideAnchorChanged = { rect -> guideAnchorRect.value = rect },
                onGuideDismissed = {},
                carouselConfig = carouselConfig.value,
            )
        }
    }

    override fun onPause() {
        // Stops orientation callbacks while paused, paired with enable in onResume.
        orientationListener.disable()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        orientationListener.enable()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Snapshot of the dialog field. Dismissal is requested through the view model, and the
        // Dismissed effect collected in onCreate clears the field.
        val dialog = guideDialog
        if (dialog?.isShowing == true) {
            PhotoTraceLogger.logStage(
                "solve_guide_dismiss_on_config",
                "reason=configChanged"
            )
            tipsGuideViewModel.handleIntent(TipsGuideIntent.DismissIntent)
        }
        // On the crop page, the preview is decoded again for the new screen width. setUiState then
        // swaps in the new CropState and recycles the old preview bitmap.
        val cropUri = pendingCropUri
        val cropMeta = pendingCropMeta
        if (uiState.value is CaptureState.CropState && cropUri != null && cropMeta != null) {
            lifecycleScope.launch { decodeCroppedImage(cropUri, cropMeta, computeViewportWidth(newConfig)) }
        }
    }

    override fun onDestroy() {
        // Cancels segmentation, closes the dialog, cancels the upload signal and coroutine, and
        // deletes every temporary file and bitmap this screen owns.
        cancelSolveJob()
        guideDialog?.dismiss()
        guideDialog = null
        tempFile?.delete()
        tempFile = null
        uploadTask?.cancel()
        uploadTask = null
        solveJob?.cancel()
        solveJob = null
        deleteSolveUploadFile()
        deleteGuideFile()
        recyclePreview()
        // Going through setUiState also recycles the crop preview bitmap when the screen is still
        // on the crop page.
        setUiState(CaptureState.CaptureStart)
        pendingCropUri = null
        pendingCropMeta = null
        cameraController = null
        super.onDestroy()
    }

    private fun recyclePreview() {
        // Recycles first and then clears the state, so nothing keeps a reference to a recycled
        // bitmap.
        previewBitmap.value?.recycle()
        previewBitmap.value = null
    }

    /** 计算拍照取景区宽度（px） */
    private fun computeViewportWidth(newConfig: Configuration? = null): Int {
        // A new configuration's dp width wins. For example, 360 dp at density 3.0 gives 1080 px.
        // Otherwise the decor view width is used, or the display width if the view is not laid out
        // yet (width 0).
        if (newConfig != null && newConfig.screenWidthDp > 0) {
            return (newConfig.screenWidthDp * resources.displayMetrics.density).toInt()
        }
        val w = window.decorView.width
        return if (w > 0) w else resources.displayMetrics.widthPixels
    }

    /** 拍照 */
    private fun takePicture() {
        val controller = cameraController ?: return
        // Ignores taps while a capture is already running, which stops double shutter presses from
        // writing two files.
        if (uiState.value is CaptureState.CapturingInProgress) return

        uiState.value = CaptureState.CapturingInProgress
        if (cameraMode.value == CameraMode.SOLVE) {
            DumateUbcManager.instance.reportSendPicture(solveSubModeName(solveSubMode.value))
            DumateUbcManager.instance.reportInvokeCut(false, "take_photo")
        }
        val captureStart = SystemClock.elapsedRealtime()

        // The timestamped name keeps each capture in its own cache file.
        val photoFile = File(cacheDir, "capture_${System.currentTimeMillis()}.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Callbacks run on the main executor, so they can write Compose state directly.
        controller.takePicture(options, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Recorded so onDestroy can delete the file if the user leaves without
                    // confirming.
                    tempFile = photoFile
                    val isSolve = cameraMode.value == CameraMode.SOLVE
                    PhotoTraceLogger.reportWithDuration(
                        "capture_save", captureStart,
                        mapOf(
                            "result" to "success",
                            "file_bytes" to photoFile.length().coerceAtLeast(0L),
                            "mode" to cameraMode.value.name.lowercase()
                        )
                    )
                    PhotoTraceLogger.logFile("capture_saved", photoFile.absolutePath, photoFile.length())
                    val decodeStartAt = SystemClock.elapsedRealtime()
                    // Decoding runs on IO. A decode exception becomes null through runCatching and
                    // is handled as a failure below.
                    lifecycleScope.launch {
                        val bitmap = withContext(Dispatchers.IO) {
                            runCatching {
                                CameraImageHelper.decodeUriScaled(this@DumateCameraActivity, Uri.fromFile(photoFile), 2048)
                            }.getOrNull()
                        }
                        PhotoTraceLogger.reportWithDuration(
                            "capture_decode", decodeStartAt,
                            mapOf("result" to if (bitmap != null) "success" else "failed")
                        )
                        // A failed decode returns to the live camera with a toast; the saved JPEG
                        // stays in tempFile until the screen is destroyed.
                        if (bitmap == null) {
                            uiState.value = CaptureState.CaptureStart
                            ToastUtils.showText("读取图片失败，请重试")
                            return@launch
                        }
                        // Releases any earlier preview before the new bitmap is shown.
                        recyclePreview()
                        previewBitmap.value = bitmap
                        // Review opens at rotation 0 with segmentation in the loading state; the
                        // last argument is true only for the SINGLE sub-mode.
                        uiState.value = CaptureState.ReviewState(
                            photoFile,
                            0,
                            cameraMode.value,
                            solveSubMode.value,
                            ScanState.LoadingState,
                            solveSubMode.value == SolveSubMode.SINGLE
                        )
                        // Only solve mode starts segmentation; a plain photo stays in review until
                        // the user confirms or retakes.
                        if (isSolve) runSegmentation(bitmap, solveSubMode.value)
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    PhotoTraceLogger.reportWithDuration(
                        "capture_save", captureStart,
                        mapOf(
                            "result" to "failed",
                            "error_type" to exception.imageCaptureError
                        )
                    )
                    PhotoTraceLogger.reportError(
                        "capture_failed", "capture_save",
                        exception::class.java.simpleName,
                        mapOf("error_code" to exception.imageCaptureError)
                    )
                    // A failed capture deletes its partial file and returns to the live camera.
                    photoFile.delete()
                    uiState.value = CaptureState.CaptureStart
                    ToastUtils.showText("拍照失败，请重试")
                }
            }
        )
    }

    /**
     * The default width is evaluated at each call. onConfigurationChanged passes an explicit width
     * from the new configuration instead.
     */
    private suspend fun decodeCroppedImage(
        uri: Uri,
        meta: CropDecoder.ImageMeta,
        viewportWidth: Int = computeViewportWidth()
    ) {
        val preview = withContext(Dispatchers.IO) {
            runCatching { CropDecoder.decodePreview(this@DumateCameraActivity, uri, meta, viewportWidth) }.getOrNull()
        }
        // On failure the current page and the pending crop values stay as they were.
        if (preview == null) { ToastUtils.showText("读取图片失败，请重试"); return }

        // Stored only after a successful decode, so startCrop never works from a source whose
        // preview failed.
        pendingCropUri = uri
        pendingCropMeta = meta
        setUiState(CaptureState.CropState(preview, meta.uprightWidth, meta.uprightHeight))
    }

    private fun startCrop(rect: CropRect) {
        val uri = pendingCropUri ?: return
        val meta = pendingCropMeta ?: return
        // Scale needed to bring the chosen rectangle up to the 2048 argument. Values above 2 only
        // produce an anomaly report; the crop still goes ahead.
        val upscale = CropScale.computeScaleForRect(rect, 2048)
        PhotoTraceLogger.logStage(
            "crop_confirm",
            "rect=${rect.left},${rect.top},${rect.width},${rect.height} upscale=$upscale"
        )
        if (upscale > 2f) {
            PhotoTraceLogger.reportAnomaly(
                "crop_region_too_small",
                "shortEdge=${minOf(rect.width, rect.height)} upscale=$upscale"
            )
        }
        lifecycleScope.launch {
            // Shows progress while the full-resolution crop decodes on IO.
            setUiState(CaptureState.CapturingInProgress)

            val cropped = withContext(Dispatchers.IO) {
                runCatching { CropDecoder.decodeCropped(this@DumateCameraActivity, uri, meta, rect, 2048)
                }.getOrNull()
            }
            // Cleared whether or not the crop succeeded, so after a failure the user must pick the
            // image again.
            pendingCropUri = null
            pendingCropMeta = null
            if (cropped == null) { uiState.value = CaptureState.CaptureStart; ToastUtils.showText("裁剪失败，请重试"); return@launch }

            // A successful crop enters review in solve mode, just like an uncropped album image.
            showAlbumBitmap(cropped)
        }
    }

    private suspend fun decodeImage(uri: Uri) {
        // Progress is shown during the decode; a failure returns to the live camera with a toast.
        uiState.value = CaptureState.CapturingInProgress
        val bitmap = withContext(Dispatchers.IO) {
            runCatching { CameraImageHelper.decodeUriScaled(this@DumateCameraActivity, uri, 2048) }.getOrNull()
        }
        if (bitmap == null) { uiState.value = CaptureState.CaptureStart; ToastUtils.showText("读取图片失败，请重试"); return }
        
        showAlbumBitmap(bitmap)
    }

    private fun pickImage() {
        launchPicker()
    }

    private fun launchPicker() {
        pickImageLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    private fun onPickedUri(uri: Uri) {
        // In solve mode the image goes to review and segmentation; in any other mode it is copied
        // out and the screen finishes.
        if (cameraMode.value == CameraMode.SOLVE) openSolvePreview(uri) else loadPickedImage(uri)
    }

    private fun loadPickedImage(uri: Uri) {
        // Copies to the caller's EXTRA_OUTPUT if given, otherwise to a new FileProvider Uri in
        // cacheDir that is returned as the result data.
        val output = outputUri ?: createPickedUri()
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) { CameraImageHelper.copyUri(this@DumateCameraActivity, uri, output) }
            // Only a successful copy finishes the screen; on failure the user stays on the camera
            // with a toast.
            if (ok) {
                if (outputUri == null) setResult(Activity.RESULT_OK, Intent().setData(output))
                else setResult(Activity.RESULT_OK)
                finish()
            } else {
                ToastUtils.showText("读取图片失败，请重试")
            }
        }
    }

    private fun createPickedUri(): Uri = TzFileProvider.getFileUriOrNull(
        this,
        "com.baidu.dumate.fileProvider",
        File(cacheDir, "picked_${System.currentTimeMillis()}.jpg")
    )

    private fun openSolvePreview(uri: Uri) {
        lifecycleScope.launch { processPickedUri(uri) }
    }

    private fun saveResult() {
        // Confirm only works from review with a decoded preview.
        val result = uiState.value as? CaptureState.ReviewState ?: return
        val bitmap = previewBitmap.value ?: return

        // 解题模式：上传后返回解题所需的原图数据
        val segment = result.segment as? ScanState.SuccessState
        // A solve-mode review whose segmentation succeeded goes to upload. Every other review,
        // including solve mode still loading or failed, takes the photo-saving path below.
        if (result.cameraMode == CameraMode.SOLVE && segment != null) {
            startSolveUpload(result, bitmap, segment)
            return
        }

        // 普通模式：保存照片并返回 Uri
        val targetUri = outputUri
        val sourceFile = result.photoFile
        lifecycleScope.launch {
            val outcome = withContext(Dispatchers.IO) {
                runCatching { CameraImageHelper.savePhoto(this@DumateCameraActivity, sourceFile, result, targetUri) }
            }
            if (outcome.isSuccess) {
                val res = Intent().putExtra("extra_result_kind", "photo")
                // Without EXTRA_OUTPUT the gallery Uri reported by savePhoto, if any, becomes the
                // result data.
                if (targetUri == null) outcome.getOrNull()?.galleryUri?.let { res.data = it }
                setResult(Activity.RESULT_OK, res)
                // The capture file is deleted only after a successful save, and tempFile is
                // cleared so onDestroy does not try again.
                result.photoFile.delete()
                tempFile = null
                finish()
            } else {
                ToastUtils.showText("保存失败，请重试")
            }
        }
    }

    private fun startSolveUpload(
        result: CaptureState.ReviewState,
        bitmap: Bitmap,
        segment: ScanState.SuccessState
    ) {
        // A second confirm during an upload is ignored.
        if (result.uploading) return
        // Rotation, sub-mode, density, scale and the selected boxes are read here, before the
        // coroutine starts, so later UI changes cannot alter an upload already in flight.
        val rotation = result.rotationDegrees
        val uploadFile = File(cacheDir, "solve_upload_${System.currentTimeMillis()}.jpg")
        solveUploadFile = uploadFile
        val uploadUri = TzFileProvider.getFileUriOrNull(this, "com.baidu.dumate.fileProvider", uploadFile)
        val subMode = result.solveSubMode
        val density = resources.displayMetrics.density
        val ratio = viewportScale
        val selected = segment.selectQuestions(subMode)
        // Clears the highlighted box and marks the review as uploading; the original segment value
        // is kept in the closure so a failure can restore it.
        uiState.value = result.copy(segment = segment.copy(activeQid = null), uploading = true)
        // A fresh cancel signal is created for each upload and stored so cancelUpload can stop it.
        val signal = BosUploader.UploadTask().also { uploadTask = it }
        val startedAt = SystemClock.elapsedRealtime()
        solveJob = lifecycleScope.launch {
            // runCatching also catches CancellationException, which is why the failure branch
            // checks for it explicitly.
            val outcome = runCatching {
                CameraUploader.uploadSolvePhoto(
                    this@DumateCameraActivity, bitmap, rotation, uploadUri, selected, subMode,
                    ratio, density, sessionId, signal
                )
            }

            if (outcome.isSuccess) {
                val data = outcome.getOrThrow()
                PhotoTraceLogger.reportWithDuration("solve_upload", startedAt, mapOf("result" to "success"))
                // 上传成功后才删除原图与上传副本
                result.photoFile.delete()
                tempFile = null
                deleteSolveUploadFile()
                recyclePreview()

                val solveIntent = Intent().apply {
                    putExtra("extra_result_kind", "solve")
                    putExtra("extra_solve_result", data)
                }
                setResult(Activity.RESULT_OK, solveIntent)
                finish()
            } else {
                val err = outcome.exceptionOrNull()
                // A cancelled upload has already restored its state in cancelUpload, so this
                // branch does nothing more.
                if (err is CancellationException) return@launch
                uploadTask = null
                deleteSolveUploadFile()
                PhotoTraceLogger.reportError(
                    "solve_upload_failed",
                    "segment->solve_upload",
                    err?.javaClass?.simpleName ?: "Unknown",
                    emptyMap()
                )
                ToastUtils.showText("上传失败，请重试")
                // Restores the segment as it was before the upload, including its highlighted box,
                // and re-enables confirm.
                uiState.value = result.copy(segment = segment, uploading = false)
            }
        }
    }

    private fun close() {
        // Stops any segmentation in progress before returning RESULT_CANCELED.
        cancelSolveJob()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun retakePhoto() {
        // Cancels segmentation first, so a late result cannot turn a fresh capture back into
        // review.
        cancelSolveJob()
        val result = uiState.value as? CaptureState.ReviewState
        result?.photoFile
            ?.delete()
        tempFile = null
        recyclePreview()
        uiState.value = CaptureState.CaptureStart
    }

    private fun cancelSolveJob() {
        // Cancels the segmentation job held in uploadJob; the upload coroutine in solveJob is
        // cancelled elsewhere.
        uploadJob?.cancel()
        uploadJob = null
    }

    private fun cancelUpload() {
        // Only acts while an upload is running in review.
        val result = uiState.value as? CaptureState.ReviewState ?: return
        if (!result.uploading) return
        PhotoTraceLogger.logStage(
            "solve_upload_cancelled",
            "byUser=true"
        )
        // Cancels both the transfer signal and the coroutine, then deletes the upload copy.
        uploadTask?.cancel()
        uploadTask = null
        solveJob?.cancel()
        solveJob = null
        deleteSolveUploadFile()
        // Only the uploading flag is restored, so the highlighted box that startSolveUpload
        // cleared stays cleared after a user cancel.
        uiState.value = result.copy(uploading = false)
        ToastUtils.showText("已取消上传")
    }

    private fun deleteSolveUploadFile() {
        // Safe to call repeatedly: a delete failure is swallowed and the field is always cleared
        // afterwards.
        val solveFile = solveUploadFile
        if (solveFile != null) {
            runCatching { solveFile.delete() }
        }
        solveUploadFile = null
    }

    private fun openGuide() {
        // A dialog that is already showing is not opened a second time.
        if (guideDialog?.isShowing == true) return
        tipsGuideViewModel.handleIntent(TipsGuideIntent.ShowIntent("点一道试试，看小助手秒解", GUIDE_DEMOS))
        // The dialog is given the anchor state rather than its current value, so it follows later
        // layout changes.
        guideDialog = TipsGuideDialog.instance.show(this, tipsGuideViewModel, guideAnchorRect)
    }

    private fun runSegmentation(bitmap: Bitmap, mode: SolveSubMode) {
        // Cancels any earlier segmentation, so only the newest request can update the review.
        uploadJob?.cancel()
        val startedAt = SystemClock.elapsedRealtime()
        uploadJob = lifecycleScope.launch {
            try {
                val rep = solverService.segment(bitmap)
                PhotoTraceLogger.reportWithDuration(
                    "segment_request",
                    startedAt,
                    mapOf(
                        "result" to "success",
                        "question_count" to rep.selections.size,
                        "mode" to mode.name.lowercase()
                    )
                )

                val list = rep.selections
                // A response with no questions counts as a failure and returns to the live camera.
                if (list.isEmpty()) {
                    ToastUtils.showText("题目解析失败，请重新拍摄或上传清晰图片")
                    resetToPreview()
                    return@launch
                }
                
                // SINGLE mode preselects the selection that nearestSelection picks for the image
                // height; FULL_PAGE starts with nothing highlighted.
                val activeQid: Int? = if (mode == SolveSubMode.SINGLE) {
                    CropGeometry.nearestSelection(list, rep.imageHeight)?.qid
                } else {
                    null
                }

                applySolveState(
                    ScanState.SuccessState(
                        selections = list,
                        imageWidth = rep.imageWidth,
                        imageHeight = rep.imageHeight,
                        activeQid = activeQid,
                        singleQid = activeQid,
                        displayWidth = list.size,
                        requestId = rep.requestId
                    )
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled job does not show a toast or reset the
                // screen.
                throw e
            } catch (e: IllegalArgumentException) {
                // IllegalArgumentException is caught before the general Exception branch, so it
                // gets its own reason, anomaly and message.
                PhotoTraceLogger.reportWithDuration(
                    "segment_request",
                    startedAt,
                    mapOf(
                        "result" to "failed",
                        "reason" to "invalid_argument"
                    )
                )
                PhotoTraceLogger.reportAnomaly("upload_size_invalid", "message=${e.message}")
                ToastUtils.showText("识别失败，请重试")
                resetToPreview()
            } catch (e: Exception) {
                PhotoTraceLogger.reportWithDuration(
                    "segment_request",
                    startedAt,
                    mapOf(
                        "result" to "failed",
                        "reason" to e::class.java.simpleName
                    )
                )
                PhotoTraceLogger.reportAnomaly("segment_failed", "message=${e.message}")
                ToastUtils.showText("服务繁忙，请稍后再试")
                resetToPreview()
            }
        }
    }

    /** 预览页切换解题模式，不重新识别 */
    private fun switchSolveMode(mode: SolveSubMode) {
        // Blocked while uploading, when the review does not allow switching, when the mode is
        // unchanged, or when segmentation has not succeeded.
        val result = uiState.value as? CaptureState.ReviewState ?: return
        if (result.uploading || !result.subModeSwitchable) return
        if (result.solveSubMode == mode) return
        val segment = result.segment as? ScanState.SuccessState ?: return

        val nextSegment =
            when (mode) {
                SolveSubMode.SINGLE -> {
                    // 有选中框则保持；否则自动选一个
                    val keep =
                        segment.activeQid ?: CropGeometry.nearestSelection(segment.selections, segment.imageHeight)?.qid
                            ?: return
                    segment.copy(
                        activeQid = keep,
                        singleQid = keep
                    )
                }

                // Moving to FULL_PAGE keeps the segment unchanged, including any highlighted box.
                SolveSubMode.FULL_PAGE -> segment
            }

        PhotoTraceLogger.logStage(
            "solve_review_submode_switch",
            "to=$mode singleQid=${nextSegment.singleQid} boxes=${segment.selections.size}"
        )
        uiState.value = result.copy(solveSubMode = mode, segment = nextSegment)
    }

    /** 切换界面状态，并回收旧裁剪预览图 */
    private fun setUiState(state: CaptureState) {
        // The new state is assigned before the old crop preview is recycled, so the UI never draws
        // a recycled bitmap.
        val old = uiState.value
        val oldPreview = (old as? CaptureState.CropState)?.previewBitmap
        uiState.value = state
        oldPreview?.recycle()
    }

    private fun setSelectedBox(qid: Int?) {
        val result = uiState.value as? CaptureState.ReviewState ?: return
        val segment = result.segment as? ScanState.SuccessState ?: return
        // SINGLE mode always keeps one box highlighted, so deselecting is refused there.
        if (qid == null && result.solveSubMode == SolveSubMode.SINGLE) return
        // Choosing the already-active box leaves the state untouched, which avoids a needless
        // recomposition.
        if (segment.activeQid == qid) return
        uiState.value = result.copy(
            segment = segment.copy(
                activeQid = qid
            )
        )
    }

    private fun removeBox() {
        val result = uiState.value as? CaptureState.ReviewState ?: return
        val segment = result.segment as? ScanState.SuccessState ?: return
        // Removal is allowed only in FULL_PAGE, only while more than one box remains, and only for
        // the highlighted box. For example, boxes 1, 2 and 3 with box 2 active leave boxes 1 and 3
        // and no highlight.
        if (result.solveSubMode != SolveSubMode.FULL_PAGE) return
        if (segment.selections.size <= 1) return
        val removed = segment.activeQid ?: return
        val kept = segment.selections.filter { it.qid != removed }
        uiState.value = result.copy(segment = segment.copy(selections = kept, activeQid = null))
    }

    private fun replaceBox(qid: Int, box: QuestionSelection) {
        val result = uiState.value as? CaptureState.ReviewState ?: return
        val seg = result.segment as? ScanState.SuccessState ?: return
        // Every selection whose qid matches is replaced; an unknown qid leaves the boxes as they
        // were.
        val boxes = seg.selections.map { if (it.qid == qid) box else it }
        uiState.value = result.copy(segment = seg.copy(selections = boxes))
    }

    private fun applySolveState(solveState: ScanState) {
        // A result that arrives after the user has left review is dropped.
        val result = uiState.value as? CaptureState.ReviewState ?: return
        uiState.value = result.copy(segment = solveState)
    }

    private fun resetCrop() {
        // Clears the pending source and returns to the camera; setUiState recycles the crop
        // preview.
        pendingCropUri = null
        pendingCropMeta = null
        setUiState(CaptureState.CaptureStart)
    }

    private fun rotatePreview() {
        val result = uiState.value as? CaptureState.ReviewState ?: return
        // Each press turns the image 90 degrees counter-clockwise: 0 gives 270, then 180, then 90,
        // then 0. Adding 360 keeps the remainder non-negative.
        val next = ((result.rotationDegrees - 90) + 360) % 360
        uiState.value = result.copy(rotationDegrees = next)
        val bitmap = previewBitmap.value
        if (bitmap != null) {
            // At 90 or 270 degrees, width and height swap in the logged size.
            val swapped = next % 180 == 90
            val equivalentW = if (swapped) bitmap.height else bitmap.width
            val equivalentH = if (swapped) bitmap.width else bitmap.height
            PhotoTraceLogger.logStage(
                "rotate",
                "degrees=$next equivalentW=$equivalentW equivalentH=$equivalentH"
            )
        }
    }

    /** 切换前后置摄像头 */
    private fun toggleCamera() {
        val controller = cameraController ?: return
        // Any selector other than DEFAULT_BACK_CAMERA counts as front, so the toggle always flips
        // between the two default selectors.
        val wasFront = controller.cameraSelector != CameraSelector.DEFAULT_BACK_CAMERA
        controller.cameraSelector =
            if (!wasFront) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        currentCameraFront.value = !wasFront
    }

    private fun cycleFlashMode() {
        // Cycles AUTO to ON to OFF; OFF and any other value go back to AUTO.
        val next = when (flashMode.value) {
            ImageCapture.FLASH_MODE_AUTO -> ImageCapture.FLASH_MODE_ON
            ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_OFF
            else -> ImageCapture.FLASH_MODE_AUTO
        }
        flashMode.value = next
        cameraController?.imageCaptureFlashMode = next
    }

    private fun toggleTorch() {
        val controller = cameraController ?: return
        // The torch request goes to the controller, and torchOn is updated only when the
        // torchState observer reports the change.
        controller.enableTorch(!torchOn.value)
    }
    
    private fun deleteGuideFile() {
        // Removes a downloaded guide demo; the delete result is ignored and the field is always
        // cleared.
        val file = guideFile
        if (file != null) {
            runCatching { file.delete() }
        }
        guideFile = null
    }

    private fun showAlbumBitmap(bitmap: Bitmap) {
        // Shared by album picks and crops: it swaps the preview, enters review in solve mode and
        // starts segmentation.
        recyclePreview()
        previewBitmap.value = bitmap
        PhotoTraceLogger.logBitmap("review_show", bitmap, "source=album subMode=${solveSubMode.value}")
        // Album images have no capture file, so review gets a path that nothing writes to here;
        // tempFile is cleared so onDestroy deletes nothing for this image.
        val placeholder = File(cacheDir, "album_${System.currentTimeMillis()}.placeholder")
        tempFile = null
        uiState.value = CaptureState.ReviewState(
            placeholder,
            0,
            CameraMode.SOLVE,
            solveSubMode.value,
            ScanState.LoadingState,
            solveSubMode.value == SolveSubMode.SINGLE
        )
        runSegmentation(bitmap, solveSubMode.value)
    }

    private suspend fun uploadGuideDemo(demo: RecognitionDemo): CameraUploader.Uploaded? {
        // With an objectId, the resolved address is used and no upload happens. For
        // "bos:/b/dir/a.png", the object key becomes "dir/a.png" and the filename is taken after
        // the last slash of fullImageUrl.
        if (demo.objectId.isNotEmpty()) {
            val resolved = withContext(Dispatchers.IO) {
                runCatching { uploadRecognitionDemo(demo) }.getOrNull()
            }
            if (!resolved.isNullOrEmpty()) {
                return CameraUploader.Uploaded(
                    resolved,
                    demo.objectId,
                    demo.objectId.removePrefix("bos:/").substringAfter('/'),
                    "image/webp",
                    demo.fullImageUrl.substringAfterLast('/'),
                    demo.fullImageUrl
                )
            }
            // An empty or failed resolution is logged, and the code falls back to downloading
            // fullImageUrl.
            PhotoTraceLogger.reportAnomaly("solve_guide_fallback", "objectId=${demo.objectId}")
        }
        if (demo.fullImageUrl.isEmpty()) return null
        val file = GuideDemoDownloader.downloadDemo(this, demo.fullImageUrl)
        // The downloaded file is stored so handlePickGuideSample's finally block can delete it.
        guideFile = file
        return CameraUploader.upload(
            context = this,
            uri = Uri.fromFile(file),
            sessionId = sessionId,
            extension = file.extension.ifEmpty { "webp" },
            mediaType = "image/webp",
            filename = demo.fullImageUrl.substringAfterLast('/')
        )
    }

    private fun handlePickGuideSample(demo: RecognitionDemo) {
        // Ignores picks while a demo is already being handled.
        if (guideBusy) return
        // A demo with neither source cannot be loaded and is reported as a failed pick.
        if (demo.objectId.isEmpty() && demo.fullImageUrl.isEmpty()) {
            PhotoTraceLogger.reportAnomaly("solve_guide_source_missing", "title=${demo.title}")
            tipsGuideViewModel.handleIntent(TipsGuideIntent.PickFailedIntent)
            ToastUtils.showText("加载失败，请重试")
            return
        }
        guideBusy = true
        PhotoTraceLogger.logStage(
            "solve_guide_picked",
            "title=${demo.title} objectId=${demo.objectId} sessionIdEmpty=${sessionId.isEmpty()}"
        )

        lifecycleScope.launch {
            // Cancellation is rethrown; any other failure becomes null and is reported to the view
            // model and the user below.
            val uploaded = try {
                uploadGuideDemo(demo)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                PhotoTraceLogger.reportAnomaly("solve_guide_upload_failed", "message=${e.message}")
                null
            } finally {
                // Runs on every outcome, so the busy flag is reset and the downloaded demo file is
                // removed even after a failure.
                guideBusy = false
                deleteGuideFile()
            }

            if (uploaded == null) {
                tipsGuideViewModel.handleIntent(TipsGuideIntent.PickFailedIntent)
                ToastUtils.showText("加载失败，请重试")
                return@launch
            }
            // The demo result has zero dimensions and no boxes, and carries the uploaded file,
            // demo.content and the SINGLE sub-mode. It uses the same extras as a real solve
            // upload, so the caller handles both the same way.
            val result = SolvePhotoResult(
                0, 0, 0, 0, emptyList(), emptyList(), null, null,
                uploaded.filePath, uploaded.objectId, uploaded.objectKey,
                uploaded.mediaType, uploaded.filename, uploaded.bosUrl,
                true, demo.content, SolveSubMode.SINGLE
            )
            PhotoTraceLogger.logStage(
                "solve_guide_result",
                "filePath=${uploaded.filePath} objectKey=${uploaded.objectKey} questionLen=${demo.content.length}"
            )
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("extra_result_kind", "solve")
                putExtra("extra_solve_result", result)
            })
            guideDialog?.dismiss()
            guideDialog = null
            finish()
        }
    }

    /** 重置到拍摄状态。 */
    internal fun clearSession() = resetToPreview()

    private fun resetToPreview() {
        // Only the job reference is dropped, not cancelled; runSegmentation's failure branches
        // call this from inside that same job.
        uploadJob = null
        (uiState.value as? CaptureState.ReviewState)?.photoFile?.delete()
        tempFile = null
        recyclePreview()
        uiState.value = CaptureState.CaptureStart
    }

    /**
     * Groups the source and upload dimensions with the boxes for one upload.
     */
    data class PreparedUpload(
        val sourceWidth: Int,
        val sourceHeight: Int,
        val uploadWidth: Int,
        val uploadHeight: Int,
        val boxes: List<QuestionSelection>
    )

    /**
     * Static entry points that let code outside the activity reach its private state and handlers
     * when given the instance.
     */
    companion object {
        fun boundsState(activity: DumateCameraActivity) = activity.guideAnchorRect
        fun getCameraController(activity: DumateCameraActivity) = activity.cameraController
        fun closeCamera(activity: DumateCameraActivity) = activity.close()
        fun resetCamera(activity: DumateCameraActivity) = activity.resetToPreview()
        fun retake(activity: DumateCameraActivity) = activity.retakePhoto()
        fun startCapture(activity: DumateCameraActivity) = activity.takePicture()
        fun onSubModeChanged(activity: DumateCameraActivity, mode: SolveSubMode) = activity.switchSolveMode(mode)
        fun onZoomChanged(activity: DumateCameraActivity, zoom: Float) { activity.cameraController?.setZoomRatio(zoom) }
        /**
         * The index is ignored; the box is matched by selection.qid.
         */
        fun onSelectionChanged(activity: DumateCameraActivity, index: Int, selection: QuestionSelection) =
            activity.replaceBox(selection.qid, selection)
        fun stateHolder(activity: DumateCameraActivity) = activity.uiState
        fun clearSolveJob(activity: DumateCameraActivity) { activity.solveJob = null }
        fun setUploadJob(activity: DumateCameraActivity, job: Job?) { activity.uploadJob = job }
        fun getSessionId(activity: DumateCameraActivity): String = activity.sessionId
        fun setPendingCropMeta(activity: DumateCameraActivity, meta: CropDecoder.ImageMeta?) { activity.pendingCropMeta = meta }
        fun showPreview(activity: DumateCameraActivity, demo: RecognitionDemo) = activity.handlePickGuideSample(demo)
        fun handleBack(activity: DumateCameraActivity) = activity.close()
        fun onIndexSelected(activity: DumateCameraActivity, qid: Int?) = activity.setSelectedBox(qid)

        // 预设指引识别 Demo：有 objectId 时优先解析其地址，否则下载 fullImageUrl 后上传
        val GUIDE_DEMOS = listOf(
            RecognitionDemo(
                "https://res.example/mobile-res/guide_topic_recognition_1.webp",
                "鸡兔同笼",
                "鸡和兔在一个笼子里，数一数头，共35个。数一数脚，共94个。请问鸡和兔各有几只？",
                "https://res.example/mobile-res/solve_example_1.png",
                objectId = "bos:/dumate-upload/app-demo-res/solve_example_1.png"
            ),
            RecognitionDemo(
                "https://res.example/mobile-res/guide_topic_recognition_2.webp",
                "农夫过河",
                "农夫带狼、羊、白菜过河，船每次仅能带一样。无人看管时狼吃羊、羊吃菜。农夫如何安全带他们过河？",
                "https://res.example/mobile-res/solve_example_2.png",
                objectId = "bos:/dumate-upload/app-demo-res/solve_example_2.png"
            ),
            RecognitionDemo(
                "https://res.example/mobile-res/guide_topic_recognition_3.webp",
                "键位巧思",
                "键盘字母不按ABC顺序排列，最初是出于什么目的？",
                "https://res.example/mobile-res/solve_example_3.png",
                objectId = "bos:/dumate-upload/app-demo-res/solve_example_3.png"
            ),
        )
    }
}
