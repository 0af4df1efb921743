/*
 * Drives the chat screen's input bar under Robolectric against a backend stub held by the
 * BackendStandIn rule. It covers file and photo uploads, pasted text, slash skills, the model tier
 * picker, voice input and the camera. setUp seeds the app context holders and accepts privacy
 * before any screen opens. It also wipes the home draft and stored tier choices, and tearDown logs
 * the account out, so state does not leak between tests. plusMenu and pick stand in for the + menu
 * and the system picker, and touch plus recording drive hold-to-talk. Each test then reads back
 * attachment states and what the stub stored.
 */
package com.baidu.dumate.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.module.modeltier.ModelTier
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.stub.server.addPlugin
import com.baidu.dumate.stub.server.addSkill
import com.baidu.dumate.stub.server.uploads
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.OkHttpPlatformReset
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.clearFileProviderCache
import com.baidu.dumate.testsupport.clearHomeDraft
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.tapCompose
import com.baidu.dumate.testsupport.until
import com.baidu.dumate.widget.AttachmentState
import com.baidu.dumate.widget.LongPasteAwareEditText
import com.baidu.dumate.widget.SkillListBottomSheet
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppContextHolder
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
 * The input bar on the chat screen as the launcher opens it: the + menu's files and photos uploaded
 * to the object store with STS credentials, a long paste turned into a text file and previewed, a skill picked
 * after '/', the model tier picker with its upgrade jump for a locked tier, and hold-to-talk voice input,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ChatInputJobsTest {

    /**
     * Order 0 makes this the outer rule, so the backend is up before the OkHttp reset runs and is
     * still up after it.
     */
    @get:Rule(order = 0) val backend = BackendStandIn()
    @get:Rule(order = 1) val okHttpPlatform = OkHttpPlatformReset()
    /**
     * A getter rather than a stored value, so every use reads the stub the rule currently holds.
     */
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        BaseApplication.mContext = app
        AppContextHolder.init(app)
        clearFileProviderCache()
        PrivacyState.acceptPrivacy()
        // The chat screen restores the home draft: an earlier test's unsent text would fill the input.
        clearHomeDraft()
        // Clears tier choices, so a tier picked in one test cannot change what getTier returns in
        // another.
        ModelTierController.clearAll()
    }

    @After
    fun tearDown() {
        // Sign-in done by some tests would otherwise carry over into the next one.
        SapiAccountManager.getInstance().logout()
    }

    /** Opens the + menu of the chat screen's input bar and taps [action] in it. */
    private fun plusMenu(chat: DuMateChatActivity, action: Int) {
        chat.inputView.findViewById<View>(R.id.ivAddInInputCollapsed).performClick()
        // Idling runs the pending fragment transaction; without it the tag lookup below finds
        // nothing and the cast throws.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = chat.supportFragmentManager.findFragmentByTag("DumateInputActionDialog") as DialogFragment
        menu.requireView().findViewById<View>(action).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the picker the app started with [uris], as the system picker returns several. */
    private fun pick(chat: DuMateChatActivity, uris: List<Uri>) {
        // This takes the recorded start off the queue; its intent is what receiveResult matches to
        // the original request.
        val started = shadowOf(chat).nextStartedActivityForResult
        // The first URI seeds the clip and the rest are added as items, so three files give one
        // clip with three items. An empty list fails at uris[0].
        val clip = ClipData.newRawUri("picked", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    @Test(timeout = 60_000)
    fun pickedFilesAreUploadedWithStsCredentialsAndAnOversizeOneIsRefused() {
        val chat = launchChat().get()
        val dir = File(chat.cacheDir, "picked").apply { mkdirs() }
        val report = File(dir, "report.pdf").apply { writeBytes(ByteArray(2_000) { it.toByte() }) }
        val notes = File(dir, "notes.txt").apply { writeText("first line\nsecond line") }
        // setLength makes the file 101 × 1024 × 1024 = 105,906,176 bytes without writing them,
        // over a 100 MiB (104,857,600 byte) limit.
        val huge = File(dir, "huge.zip").apply { RandomAccessFile(this, "rw").use { it.setLength(101L * 1024 * 1024) } }

        plusMenu(chat, R.id.actionFile)
        pick(chat, listOf(report, notes, huge).map { Uri.fromFile(it) })
        // Requiring all three attachments with none in progress means the states read below are
        // final, not mid-upload.
        until(timeoutMs = 20_000) { chat.inputView.fileAttachments.size == 3 && chat.inputView.fileAttachments.none { it.state.isInProgress() } }

        val states = chat.inputView.fileAttachments.associate { it.fileName to it.state }
        // Keyed by file name: the two small files succeed and the oversize one ends as
        // UPLOAD_FAILED.
        assertEquals(mapOf("report.pdf" to AttachmentState.SUCCESS, "notes.txt" to AttachmentState.SUCCESS, "huge.zip" to AttachmentState.UPLOAD_FAILED), states)
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith(".zip 超过 100MB，无法上传"))
        // Both reached the store under the user's prefix, as sent, and each became a file of the chat.
        assertEquals(setOf(report.readBytes().toList(), notes.readBytes().toList()), stub.uploads.objects.values.map { it.toList() }.toSet())
        // The !! fails the test if a successful attachment has no store URL.
        assertTrue(chat.inputView.fileAttachments.filter { it.state == AttachmentState.SUCCESS }.all { it.upload.bosUrl!!.startsWith("bos:/dumate-upload/stub-user/") })
        assertTrue(chat.inputView.fileAttachments.filter { it.state == AttachmentState.SUCCESS }.all { it.upload.fileUrl!!.startsWith("/workspace/") })
    }

    /** A failed parse keeps the stored object: tapping the chip parses again without a second upload. */
    @Test(timeout = 60_000)
    fun aFailedParseIsRetriedFromTheChipWithoutUploadingAgain() {
        val chat = launchChat().get()
        val plan = File(chat.cacheDir, "plan.md").apply { writeText("# Plan") }
        // Only the parse endpoint answers 500, so the object still reaches the store and the
        // attachment ends as PARSE_FAILED, not UPLOAD_FAILED.
        stub.failWith("/file/upload", 500, """{"code":500,"message":"parser busy"}""")
        plusMenu(chat, R.id.actionFile)
        pick(chat, listOf(Uri.fromFile(plan)))
        until(timeoutMs = 20_000) { chat.inputView.fileAttachments.singleOrNull()?.state == AttachmentState.PARSE_FAILED }

        // Without clearing the failure, the retry would hit the same 500 again.
        stub.clearFailures()
        // Marks the stored object: a new upload would write the file's bytes over it.
        val key = stub.uploads.objects.keys.single()
        // Had the retry uploaded again, this key would hold "# Plan" and the check at the end
        // would fail.
        stub.uploads.objects[key] = "kept".toByteArray()
        // The list is measured and laid out first, so its chip views exist; the file chip is the
        // one holding a file name view.
        val chips = laidOut(chat.inputView.findViewById<RecyclerView>(R.id.rvCombinedAttachments), height = 400, atMost = true)
        (0 until chips.childCount).map { chips.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvFileAttachmentName) != null }.performClick()
        until(timeoutMs = 20_000) { chat.inputView.fileAttachments.single().state == AttachmentState.SUCCESS }
        assertEquals("kept", String(stub.uploads.objects.getValue(key)))
    }

    @Test(timeout = 60_000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedPhotosOverTwoMegabytesAreRecompressedBeforeTheUpload() {
        val chat = launchChat().get()
        val dir = File(chat.cacheDir, "photos").apply { mkdirs() }
        // A fixed seed makes the noise the same on every run.
        val random = java.util.Random(7)
        val large = File(dir, "large.jpg").apply {
            val bitmap = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888)
            // Random opaque pixels compress badly, so a 1600 × 1600 JPEG at quality 100 ends up
            // over 2 MiB, as checked below.
            bitmap.setPixels(IntArray(1600 * 1600) { random.nextInt() or 0xFF000000.toInt() }, 0, 1600, 0, 0, 1600, 1600)
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
        val small = File(dir, "small.jpg").apply {
            // A 40 × 30 image stays far under the threshold and must be stored byte for byte.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        assertTrue(large.length() > 2L * 1024 * 1024)

        plusMenu(chat, R.id.actionPhoto)
        pick(chat, listOf(large, small).map { Uri.fromFile(it) })
        until(timeoutMs = 20_000) { chat.inputView.attachments.size == 2 && chat.inputView.attachments.all { it.state == AttachmentState.SUCCESS } }

        // Sorted by size, the small photo comes first and the re-encoded large one second.
        val stored = stub.uploads.objects.values.sortedBy { it.size }
        assertArrayEquals(small.readBytes(), stored[0])
        // The large one was re-encoded at quality 85: smaller, still the same picture size.
        assertTrue(stored[1].size < large.length())
        val decoded = BitmapFactory.decodeByteArray(stored[1], 0, stored[1].size)
        assertEquals(1600 to 1600, decoded.width to decoded.height)
    }

    @Test(timeout = 60_000)
    fun aLongPasteBecomesAnUploadedTextFileThatOpensInThePreview() {
        val chat = launchChat().get()
        // 14 characters of heading plus 3,200 x's give a 3,214-character paste.
        val long = "Meeting notes\n" + "x".repeat(3_200)
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("t", long))
        (chat.inputView.editText as LongPasteAwareEditText).onTextContextMenuItem(android.R.id.paste)
        until(timeoutMs = 20_000) { chat.inputView.fileAttachments.singleOrNull()?.state == AttachmentState.SUCCESS }
        // The pasted text goes into the attachment, not the field, so the field is left empty.
        assertEquals("", chat.inputView.editText.text.toString())
        assertEquals(long, String(stub.uploads.objects.values.single()))

        val chips = laidOut(chat.inputView.findViewById<RecyclerView>(R.id.rvCombinedAttachments), height = 400, atMost = true)
        (0 until chips.childCount).map { chips.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvFileAttachmentName) != null }.performClick()
        // The intent the chip click started is used to build the preview screen.
        val preview = Robolectric.buildActivity(DuMateTextPreviewActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        assertEquals("已粘贴文本内容", preview.findViewById<TextView>(R.id.dumate_text_preview_tv_title).text.toString())
        assertEquals(long, preview.findViewById<TextView>(R.id.dumate_text_preview_tv_content).text.toString())
    }

    @Test(timeout = 60_000)
    fun aSlashOpensTheSkillSheetAndThePickTakesItsPlace() {
        stub.addSkill("web_search", "Search")
        stub.addSkill("translate", "Translate")
        // Two skills and one plugin; the list groups them under two headers, five rows in all.
        stub.addPlugin("plugin_sheets", "Sheets")
        val chat = launchChat().get()
        chat.inputView.editText.setText("Plan a trip ")
        // The slash is appended after the text is set, so the edit ends with "/" just typed.
        chat.inputView.editText.text.append("/")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = chat.supportFragmentManager.findFragmentByTag("SkillListBottomSheet") as SkillListBottomSheet
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvSkillList)
        // Header, Sheets, header, Search, Translate.
        until(timeoutMs = 20_000) { list.adapter!!.itemCount == 5 }
        // Position 4 is the last row, Translate; laying out the list first gives it a view holder
        // to click.
        laidOut(list, height = 400, atMost = true).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("translate"), chat.inputView.buildInputState().skills.map { it.skillId })
        // Picking a skill takes the slash out of the text.
        assertTrue(!chat.inputView.editText.text.toString().contains("/"))
    }

    @Test(timeout = 60_000)
    fun aLockedTierJumpsToTheUpgradePageAndTheStandardOneIsChosen() {
        signIn()
        val chat = launchChat().get()
        chat.inputView.findViewById<View>(R.id.layoutModelTierSelector).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tier picker is a plain dialog, not a fragment, so it is found through the latest
        // shown dialog.
        val picker = ShadowDialog.getLatestDialog()
        assertTrue(picker.isShowing)

        // The stand-in's quota says not subscribed: Ultra stays locked and the upgrade page opens for it.
        until(timeoutMs = 20_000) { picker.window!!.decorView.let { runCatching { tapCompose(it, "Ultra") }.isSuccess } }
        // Tapping the locked tier starts another screen rather than choosing the tier; the wait is
        // for that start to be recorded.
        until(timeoutMs = 20_000) { shadowOf(chat).peekNextStartedActivity() != null }
        val upgrade = shadowOf(chat).nextStartedActivity
        assertEquals(DuMateWebActivity::class.java.name, upgrade.component!!.className)
        // The upgrade URL starts with the pro upgrade address and names the tier being asked for.
        assertTrue(upgrade.getStringExtra("url")!!.startsWith(RequestUrls.proUpgradeUrl()))
        assertTrue(upgrade.getStringExtra("url")!!.contains("mode_choose_ultra"))
        // The locked tier is not applied, and the picker stays open so another tier can be chosen.
        assertEquals(ModelTier.STANDARD, ModelTierController.getTier(null))
        assertTrue(picker.isShowing)

        tapCompose(picker.window!!.decorView, "Standard")
        // Tapping an unlocked tier closes the picker.
        assertTrue(!picker.isShowing)
        assertEquals(ModelTier.STANDARD, ModelTierController.getTier(null))
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down and event times match; each event is sent straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        // Moves the main looper clock 250 ms ahead, so callbacks timed on the touch run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    /** The file the chat screen's recorder records into; the microphone is a device, so the run writes its bytes. */
    private fun recording(chat: DuMateChatActivity): File {
        // A Kotlin lazy property keeps its value in a field named recorder$delegate. Reading
        // .value creates the recorder if it does not exist yet.
        val recorder = (chat.voiceInputViewModel.javaClass.getDeclaredField("recorder\$delegate").apply { isAccessible = true }
            .get(chat.voiceInputViewModel) as Lazy<*>).value!!
        // The private outputFile field is read through reflection to learn where the recording
        // goes.
        return recorder.javaClass.getDeclaredField("outputFile").apply { isAccessible = true }.get(recorder) as File
    }

    @Test(timeout = 60_000)
    fun holdToTalkIsUploadedRecognisedAndSentWhileATooShortPressIsDropped() {
        signIn()
        // Granted before launch, so pressing the field starts voice input and not a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = launchChat().get()
        val field = chat.inputView.editText
        // Lower middle of the screen: the zone where lifting the finger sends.
        val x = chat.resources.displayMetrics.widthPixels / 2f
        // 95% of the screen height keeps the finger in the lower zone for both down and up.
        val y = chat.resources.displayMetrics.heightPixels * 0.95f

        touch(field, MotionEvent.ACTION_DOWN, x, y)
        assertTrue(chat.voiceInputViewModel.state.value.isOverlayVisible)
        // Released right after the press, so the input is dropped with a toast and the overlay
        // closes.
        touch(field, MotionEvent.ACTION_UP, x, y)
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast())
        assertTrue(!chat.voiceInputViewModel.state.value.isOverlayVisible)

        touch(field, MotionEvent.ACTION_DOWN, x, y)
        // The text written here is the recording's bytes; the stub's recognition answer is checked
        // against it below.
        recording(chat).writeText("Book a table for two")
        // Real time passes between press and release, unlike the first press, which was released
        // at once.
        Thread.sleep(1_100)
        touch(field, MotionEvent.ACTION_UP, x, y)
        @Suppress("UNCHECKED_CAST")
        until(timeoutMs = 20_000) {
            // Passes once any message sent to the stub carries the recognised text as a part.
            stub.messages.values.flatten().any { m ->
                (m["parts"] as List<Map<String, Any?>>).any { it["text"] == "Book a table for two" }
            }
        }
        // The single stored object is the recording, so the voice path uploaded the file before it
        // was recognised.
        assertEquals("Book a table for two", String(stub.uploads.objects.values.single()))
        assertTrue(!chat.voiceInputViewModel.state.value.isOverlayVisible)
    }

    @Test(timeout = 60_000)
    fun aPhotoPickedInTheCameraComesBackToTheChatWhileNoPermissionClosesIt() {
        val chat = launchChat().get()
        // Without the camera permission the camera page refuses to open.
        val refused = Robolectric.buildActivity(DumateCameraActivity::class.java, Intent(chat, DumateCameraActivity::class.java)).setup().get()
        // Without CAMERA granted, the camera screen finishes during setup and shows the toast
        // checked next.
        assertTrue(refused.isFinishing)
        assertEquals("缺少相机权限", ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        chat.inputView.findViewById<View>(R.id.ivCameraCollapsed).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(chat).nextStartedActivityForResult
        // The collapsed camera button opens the camera in photo mode.
        assertEquals("PHOTO", opened.intent.getStringExtra("extra_camera_mode"))
        val camera = Robolectric.buildActivity(DumateCameraActivity::class.java, opened.intent).setup().get()

        // The gallery tab opens the system picker; the picked image is a file the run provides.
        tapCompose(camera.window.decorView, "相册")
        val picker = shadowOf(camera).nextStartedActivityForResult
        // 3,000 bytes cycling through 0..250; only the bytes matter, since they are compared with
        // the stored object at the end.
        val photo = File(camera.cacheDir, "beach.jpg").apply { writeBytes(ByteArray(3_000) { (it % 251).toByte() }) }
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The camera screen finishes once the picked image comes back, leaving its result behind.
        until(timeoutMs = 20_000) { camera.isFinishing }
        val returned = shadowOf(camera).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)

        // The camera's result intent is handed back to the chat as the answer to its original
        // start, as the system would pass it on.
        shadowOf(chat).receiveResult(opened.intent, Activity.RESULT_OK, returned)
        until(timeoutMs = 20_000) { chat.inputView.attachments.singleOrNull()?.state == AttachmentState.SUCCESS }
        assertArrayEquals(photo.readBytes(), stub.uploads.objects.values.single())
    }
}
