package com.baidu.dumate.activity.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.allViews
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DumateCameraActivity
import com.baidu.dumate.conversation.ui.view.PhotoSolveAnswerView
import com.baidu.dumate.project.ProjectDetailActivity
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.addCapsule
import com.baidu.dumate.stub.server.addProject
import com.baidu.dumate.stub.server.uploads
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.OkHttpPlatformReset
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.clearFileProviderCache
import com.baidu.dumate.testsupport.labelled
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.tapCompose
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppContextHolder
import config.ConfigStore
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState

/**
 * Photo solving from the project page and from the chat, against the backend stand-in: the camera switched to solving, a page
 * picked from the gallery, its questions segmented by the stand-in, the whole page chosen, uploaded and asked in a
 * chat, which shows the stand-in's answer to each question.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoSolveJobsTest {

    @get:Rule(order = 0) val backend = BackendStandIn()
    @get:Rule(order = 1) val okHttpPlatform = OkHttpPlatformReset()
    private val stub get() = backend.stub
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() {
        BaseApplication.mContext = app
        AppContextHolder.init(app)
        clearFileProviderCache()
        PrivacyState.acceptPrivacy()
        ConfigStore.getInstance().put("app_user_logic", "first_use", false)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        SapiAccountManager.getInstance().logout()
    }

    /** Taps the Compose node with neither text nor description (the guide's shutter). */
    private fun tapUnlabelled(root: View) {
        val node = root.allViews.filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.first { n ->
            SemanticsActions.OnClick in n.config && n.config.getOrNull(SemanticsProperties.Text).orEmpty().isEmpty() &&
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().isEmpty()
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A white page with a dark block for each of [rows] (top to bottom, in px), saved as a JPEG the gallery gives. */
    private fun page(dir: File, name: String, vararg rows: IntRange): Uri {
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val ink = Paint().apply { color = Color.BLACK }
        rows.forEach { Canvas(bitmap).drawRect(40f, it.first.toFloat(), 560f, it.last.toFloat(), ink) }
        val file = File(dir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
        return Uri.fromFile(file)
    }

    private fun pickInCamera(camera: DumateCameraActivity, uri: Uri) {
        tapCompose(camera.window.decorView, "相册")
        val picker = shadowOf(camera).nextStartedActivityForResult
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The project page's camera button, the camera it opens (the intent it sent) switched to solving. */
    private fun openSolveCamera(): Triple<ProjectDetailActivity, Intent, DumateCameraActivity> {
        val pid = stub.addProject("prj_1", "Maths")
        signIn()
        ProjectDetailActivity.startWithId(host, pid, "Maths", null)
        val project = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // No agent opened a cloud browser: the input bar shows no preview of one.
        assertTrue(!project.findViewById<View>(R.id.browser_sandbox_preview).isShown)
        project.findViewById<View>(R.id.projectInputBar).findViewById<View>(R.id.ivCameraCollapsed).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(project).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(DumateCameraActivity::class.java, opened).setup().get()
        tapCompose(camera.window.decorView, "解题")
        assertEquals(CameraMode.SOLVE, camera.cameraModeState.value)
        return Triple(project, opened, camera)
    }

    /** The chat the project page opens for the camera's solve result, as the JSON of its attachments. */
    private fun askedAttachments(project: ProjectDetailActivity, opened: Intent, camera: DumateCameraActivity): String {
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val returned = shadowOf(camera).resultIntent
        assertEquals("solve", returned.getStringExtra("extra_result_kind"))
        shadowOf(project).receiveResult(opened, Activity.RESULT_OK, returned)
        shadowOf(Looper.getMainLooper()).idle()
        val chat = shadowOf(project).peekNextStartedActivity()
        assertEquals(DuMateChatActivity::class.java.name, chat.component!!.className)
        return chat.extras!!.keySet().map { chat.extras!!.get(it)?.toString().orEmpty() }.single { it.contains("objectKey") }
    }

    @Test(timeout = 60_000)
    fun aPhotographedPageIsSegmentedAndTheWholePageAskedWhileABlankPageFindsNoQuestion() {
        val (project, opened, camera) = openSolveCamera()

        // A blank page holds no question: the camera says so and goes back to shooting.
        pickInCamera(camera, page(camera.cacheDir, "blank.jpg"))
        until(timeoutMs = 20_000) { ShadowToast.getTextOfLatestToast()?.toString() == "题目解析失败，请重新拍摄或上传清晰图片" }
        assertEquals(CaptureState.CaptureStart, camera.captureState.value)

        // A page with two questions: two boxes, the whole page chosen, uploaded and handed back.
        pickInCamera(camera, page(camera.cacheDir, "homework.jpg", 100..220, 420..560))
        until(timeoutMs = 20_000) { ((camera.captureState.value as? CaptureState.ReviewState)?.segment as? ScanState.SuccessState) != null }
        val boxes = ((camera.captureState.value as CaptureState.ReviewState).segment as ScanState.SuccessState).selections
        assertEquals(2, boxes.size)
        tapCompose(camera.window.decorView, "整页")
        tapCompose(camera.window.decorView, "确定")
        until(timeoutMs = 20_000) { camera.isFinishing }

        // The project page opens a chat that asks about the uploaded page and both questions.
        val attachments = askedAttachments(project, opened, camera)
        assertTrue(attachments, Regex("\"bbox\"").findAll(attachments).count() == 2)
        assertTrue(stub.uploads.objects.keys.any { attachments.contains(it.substringAfter('/')) })

        // The chat asks it; the answer comes a tab per question, and a tapped tab shows that question's answer.
        val chat = launchChat(shadowOf(project).nextStartedActivity).get()
        until(timeoutMs = 20_000) { texts(chat.window.decorView).contains("Answer to question 1 of 2") }
        val answers = chat.window.decorView.allViews.filterIsInstance<PhotoSolveAnswerView>().single()
        labelled(answers, "2").performClick()
        until(timeoutMs = 20_000) { texts(answers).contains("Answer to question 2 of 2") && "Answer to question 1 of 2" !in texts(answers) }
    }

    /**
     * Photo solving from the chat: its photo_solve capsule opens the camera solving. A page too long to segment whole goes
     * through the crop page first (its window starts on the whole page); the whole page is then asked in the chat.
     */
    @Test(timeout = 60_000)
    fun aLongPageFromTheChatsCapsuleIsCroppedSegmentedAndAskedInTheChat() {
        SharedPrefsStore.getInstance().delete("dumate_drawer", "key_home_capsules")
        stub.addCapsule("拍照解题", "photo_solve")
        signIn()
        val chat = launchChat().get()
        until { chat.capsulesBar.allViews.any { it.id == R.id.tvCapsuleTitle } }
        (chat.capsulesBar.allViews.first { it.id == R.id.tvCapsuleTitle }.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(chat).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(DumateCameraActivity::class.java, opened).setup().get()
        assertEquals(CameraMode.SOLVE, camera.cameraModeState.value)
        val long = Bitmap.createBitmap(600, 3000, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        listOf(300..500, 1400..1600, 2500..2700).forEach { Canvas(long).drawRect(40f, it.first.toFloat(), 560f, it.last.toFloat(), Paint().apply { color = Color.BLACK }) }
        val file = File(camera.cacheDir, "long.jpg").apply { outputStream().use { long.compress(Bitmap.CompressFormat.JPEG, 95, it) } }

        pickInCamera(camera, Uri.fromFile(file))
        until(timeoutMs = 20_000) { camera.captureState.value is CaptureState.CropState }
        val crop = camera.captureState.value as CaptureState.CropState
        assertEquals(600 to 3000, crop.uprightWidth to crop.uprightHeight)
        tapCompose(camera.window.decorView, "确定")
        until(timeoutMs = 20_000) { ((camera.captureState.value as? CaptureState.ReviewState)?.segment as? ScanState.SuccessState) != null }
        assertEquals(3, ((camera.captureState.value as CaptureState.ReviewState).segment as ScanState.SuccessState).selections.size)
        tapCompose(camera.window.decorView, "整页")
        tapCompose(camera.window.decorView, "确定")
        until(timeoutMs = 20_000) { camera.isFinishing }

        // The chat asks about the page and its three questions; the answer comes a tab per question.
        shadowOf(chat).receiveResult(opened, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        until(timeoutMs = 20_000) { texts(chat.window.decorView).contains("Answer to question 1 of 3") }
    }

    /** Photos from the project page: each photo picked is written to the file the page named and attached; an unreadable pick keeps the camera open. */
    @Test(timeout = 60_000)
    fun photosPickedInTheProjectCameraAreAttachedWhileAnUnreadableOneKeepsTheCameraOpen() {
        val pid = stub.addProject("prj_1", "Maths")
        signIn()
        ProjectDetailActivity.startWithId(host, pid, "Maths", null)
        val project = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val photos = listOf("a.jpg", "b.jpg").map { page(project.cacheDir, it, 100..200) }
        photos.forEachIndexed { i, photo ->
            project.findViewById<View>(R.id.projectInputBar).findViewById<View>(R.id.ivCameraCollapsed).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val opened = shadowOf(project).nextStartedActivityForResult.intent
            assertEquals("PHOTO", opened.getStringExtra("extra_camera_mode"))
            val camera = Robolectric.buildActivity(DumateCameraActivity::class.java, opened).setup().get()
            if (i == 0) {
                pickInCamera(camera, Uri.fromFile(File(project.cacheDir, "gone.jpg")))
                until { ShadowToast.getTextOfLatestToast()?.toString() == "读取图片失败，请重试" }
                assertTrue(!camera.isFinishing)
            }
            pickInCamera(camera, photo)
            until(timeoutMs = 20_000) { camera.isFinishing }
            shadowOf(project).receiveResult(opened, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        }
        until(timeoutMs = 20_000) { stub.uploads.objects.size == 2 }
        assertEquals(photos.map { File(it.path!!).readBytes().toList() }.toSet(), stub.uploads.objects.values.map { it.toList() }.toSet())
    }

    /** The solve tab's 示例 opens the tips guide; its shutter asks the focused demo from the store's copy. */
    @Test(timeout = 60_000)
    fun theGuidesDemoIsAskedFromItsStoredCopyWhileAMissingOneFailsToLoad() {
        val (project, opened, camera) = openSolveCamera()
        tapCompose(camera.window.decorView, "示例")
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        // The guide opens on the middle of its three demos; its stored copy is not in the store yet.
        val demo = DumateCameraActivity.GUIDE_DEMOS[1]
        tapUnlabelled(guide.window!!.decorView)
        until(timeoutMs = 20_000) { ShadowToast.getTextOfLatestToast()?.toString() == "加载失败，请重试" }
        assertTrue(guide.isShowing && !camera.isFinishing)

        stub.uploads.objects[demo.objectId.removePrefix("bos:/")] = "demo page".toByteArray()
        tapUnlabelled(guide.window!!.decorView)
        until(timeoutMs = 20_000) { camera.isFinishing }
        assertTrue(!guide.isShowing)
        val attachments = askedAttachments(project, opened, camera)
        assertTrue(attachments, attachments.contains("/solve_example_2.png"))
    }
}
