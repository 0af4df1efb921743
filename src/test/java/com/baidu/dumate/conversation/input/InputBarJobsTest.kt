package com.baidu.dumate.conversation.input

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.AddFilePayload
import com.baidu.dumate.conversation.data.local.InputDraftCache
import com.baidu.dumate.conversation.data.local.InputDraftController
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.modeltier.ModelTier
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.stub.server.addPlugin
import com.baidu.dumate.stub.server.addSkill
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.LongPasteAwareEditText
import com.baidu.dumate.widget.SkillListBottomSheet
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.OkHttpPlatformReset
import com.baidu.dumate.testsupport.chatOn
import com.baidu.dumate.testsupport.clearFileProviderCache
import com.baidu.dumate.testsupport.clearHomeDraft
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.opener
import com.baidu.dumate.testsupport.openFromDrawer
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppContextHolder
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState

/**
 * Long paste, picked files with the oversize refusal, the skill sheet,
 * the per-session draft and the model tier, on the input bar inside a running screen and against the backend stand-in.
 *
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class InputBarJobsTest {

    @get:Rule(order = 0) val backend = BackendStandIn()
    @get:Rule(order = 1) val okHttpPlatform = OkHttpPlatformReset()
    /**
     * A getter rather than a stored value, so each use reads whatever stub the rule currently
     * holds.
     */
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        // Set before any screen is built, so code reading either holder gets the Robolectric
        // application.
        BaseApplication.mContext = app
        AppContextHolder.init(app)
        // Cleared for each test so no file-provider state carries over from an earlier one.
        clearFileProviderCache()
    }

    /** A screen holding the input bar, as the chat and project screens do. */
    private fun screen(): Pair<AppCompatActivity, DuMateInputView> {
        val activity = opener()
        // The input view is the whole content view, so tests use it directly with no layout
        // inflation.
        val input = DuMateInputView(activity)
        activity.setContentView(input)
        return activity to input
    }

    /**
     * Every controller built here reports the session "ses_1", and its second lambda always yields
     * true.
     */
    private fun attachments(activity: AppCompatActivity, input: DuMateInputView) =
        AttachmentController(activity, input, activity.lifecycleScope, { "ses_1" }, { true })

    /** The stored draft, read off the main thread as the app reads it. */
    private fun stored(sessionId: String) = runBlocking(Dispatchers.IO) { InputDraftCache.load(sessionId) }

    /**
     * Puts the text on the real clipboard, then fires the paste menu item on the field and returns
     * whether it was handled; the cast fails if the field is not a LongPasteAwareEditText.
     */
    private fun paste(input: DuMateInputView, text: String): Boolean {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("t", text))
        return (input.editText as LongPasteAwareEditText).onTextContextMenuItem(android.R.id.paste)
    }

    @Test(timeout = 30_000)
    fun longPasteBecomesATextFileWhileAShortOneIsTyped() {
        val (screen, input) = screen()
        val controller = attachments(screen, input)
        // Routes the bar's long-paste callback into the controller, so the saved file becomes an
        // attachment and done is called back.
        input.setOnLongPasteTextFileListener { name, content, done -> controller.saveTextAsAttachment(name, content, done) }

        // 14 characters of prefix plus 3,000 gives 3,014, over the threshold; the short paste
        // below is exactly 3,000 and stays as typed text.
        val long = "Meeting notes " + "x".repeat(3_000)
        assertTrue(paste(input, long))
        // One attachment leaves 99 free slots; the field is checked only after that, once the save
        // has finished.
        until { input.remainingFileSlots() == 99 }
        assertEquals("", input.editText.text.toString())
        // single() fails if the save wrote no file or more than one.
        val saved = File(screen.cacheDir, "long_paste_text").listFiles()!!.single()
        // The suffix holds the first 20 characters of the paste (the 14 of "Meeting notes " plus
        // six x), after a prefix and an underscore.
        assertTrue(saved.name, saved.name.endsWith("_Meeting notes xxxxxx.txt"))
        assertEquals(long, saved.readText())

        // At the threshold the text is pasted into the field as usual.
        val short = "y".repeat(3_000)
        paste(input, short)
        assertEquals(short, input.editText.text.toString())
        // Still 99, so the short paste added no attachment.
        assertEquals(99, input.remainingFileSlots())
    }

    @Test(timeout = 30_000)
    fun pickedFilesOverTheSizeLimitAreRefusedAndTheRestAttached() {
        val (screen, input) = screen()
        val dir = File(screen.cacheDir, "picked").apply { mkdirs() }
        // setLength makes a sparse file of the requested size without writing data, so 101 MiB
        // costs no real write.
        fun file(name: String, size: Long) = Uri.fromFile(File(dir, name).also { RandomAccessFile(it, "rw").use { f -> f.setLength(size) } })

        // The sizes are 2,000 bytes, 105,906,176 bytes (101 MiB) and 10 bytes, so only the middle
        // file is over the limit.
        attachments(screen, input).addPickedFiles(
            listOf(file("report.pdf", 2_000), file("huge.zip", 101L * 1024 * 1024), file("notes.txt", 10))
        )
        until { input.remainingFileSlots() == 98 }
        // Runs any main-thread work still queued, so a late add of the big file would show up in
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(98, input.remainingFileSlots())
        // The refusal toast names the oversize file.
        assertTrue(ShadowToast.showedToast("huge.zip 超过 100MB，无法上传"))
    }

    @Test(timeout = 30_000)
    fun skillSheetListsWhatTheBackendOffersAndPutsThePickIntoThePrompt() {
        // One enabled and one disabled entry of each kind, so the filter is checked for both
        // skills and plugins.
        stub.addSkill("web_search", "Search")
        stub.addSkill("old_skill", "Old", enabled = false)
        stub.addPlugin("plugin_sheets", "Sheets")
        stub.addPlugin("plugin_off", "Off", enabled = false)
        val (screen, input) = screen()
        SkillSheetController(screen, input).showSkillSheet()
        // Commits the sheet's fragment transaction, so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("SkillListBottomSheet") as SkillListBottomSheet
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvSkillList)
        // Switched-off skills and disabled plugins are left out: header, Sheets, header, Search.
        until { list.adapter!!.itemCount == 4 }
        // The test window gives the list no size, so it is measured at 1080 wide (up to 1920 high)
        // and laid out by hand; otherwise it binds no view holders and position 3 has none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)

        // Position 3 is Search, following the header, Sheets, header, Search order.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("web_search"), input.buildInputState().skills.map { it.skillId })
        // Picking a skill also closes the sheet.
        assertFalse(sheet.isAdded)
    }

    @Test(timeout = 30_000)
    fun draftIsKeptPerSessionAndAnEmptyInputDropsIt() {
        // The draft cache needs the application before it is read or written.
        InputDraftCache.init(app)
        PrivacyState.acceptPrivacy()
        clearHomeDraft()
        val id = createSession()
        val first = chatOn(id)
        // first.pause() sets off the save, and the store is written asynchronously, hence the
        // poll.
        first.get().inputView.setText("half-written question")
        first.pause()
        until { stored(id)?.text == "half-written question" }
        // The draft is kept under its session id, not under the no-session key.
        assertNull(stored(InputDraftController.NO_SESSION))

        // Opened on the session again: its draft comes back, and the file the intent brings joins it after the restore.
        val notes = File(app.cacheDir, "notes.txt").apply { writeText("notes") }
        val second = chatOn(id, files = listOf(AddFilePayload(Uri.fromFile(notes))))
        // Both the restored text and the intent's file must be present, so the file did not
        // overwrite or lose the draft.
        until { second.get().inputView.editText.text.toString() == "half-written question" && second.get().inputView.remainingFileSlots() == 99 }
        // Left, it stores the draft with the file (its own pending save would otherwise land after the first's below).
        second.pause()
        // The stored draft now carries the one attached file.
        until { stored(id)?.files?.size == 1 }

        // Emptied and left: the stored draft goes.
        first.resume()
        // The same text field is cleared on the resumed first screen.
        first.get().inputView.setText("")
        first.pause()
        // An empty input on pause removes the stored entry rather than saving a blank one.
        until { stored(id) == null }
    }

    /**
     * 60 s, because the test waits twice for up to 15 s and also switches tasks twice through the
     * drawer.
     */
    @Test(timeout = 60_000)
    fun aSentPromptLeavesNoDraftForItsTaskReopenedFromTheDrawer() {
        InputDraftCache.init(app)
        PrivacyState.acceptPrivacy()
        signIn()
        // Two titled sessions, so the drawer can switch away and back by title.
        val id = createSession("Hangzhou trip")
        createSession("Packing list")
        val chat = chatOn(id).get()
        fun replied() = texts(chat.window.decorView).any { it.contains("You said: Plan a trip") }
        send(chat, "Plan a trip")
        until("the reply", 15_000) { replied() }
        openFromDrawer(chat, "Packing list")
        // The reply vanishing shows that the screen has switched to the other task.
        until("the other task") { !replied() }
        // Reopened, the task loads its messages from the backend, after its draft from the device.
        openFromDrawer(chat, "Hangzhou trip")
        // Both conditions are required: the delegate must be back on the first session and its
        // history must have reloaded.
        until("the first task's reply again", 15_000) { chat.activeDelegate.sessionId == id && replied() }
        // Once the reload has shown the reply, the field is empty, so sending left no draft to
        // restore.
        assertEquals("", chat.inputView.editText.text.toString())
        // Logs out so a later test does not start signed in.
        LoginManager.logoutSilently()
    }

    @Test(timeout = 30_000)
    fun pickerOpensAndAChosenTierReachesTheSessionWhileHomeStaysLocal() {
        val (screen, _) = screen()
        var dismissed = false
        // A null session opens the picker for the home page; the callback records the dismissal.
        ModelTierController.showPicker(screen, null) { dismissed = true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)

        // A tier chosen on the home page stays local; the session the chat's first message creates inherits it and
        // sends it to the backend, and the message carries it.
        ModelTierController.clearAll()
        ModelTierController.setTier(null, ModelTier.TURBO)
        // No pending sessions, so a home-page choice queues nothing for the backend.
        assertTrue(ModelTierController.getPendingSessions().isEmpty())
        PrivacyState.acceptPrivacy()
        clearHomeDraft()
        signIn()
        // The feature control the sign-in asks for turns the tier choice on.
        until { UserLogicPrefs.isQueryModeChoiceEnabled() }
        val chat = launchChat().get()
        send(chat, "Plan a trip")
        // The session id exists only once the first message has created the session.
        until { chat.activeDelegate.sessionId != null }
        val id = chat.activeDelegate.sessionId!!
        assertEquals(ModelTier.TURBO, ModelTierController.getTier(id))
        // TURBO reaches the stub's session as "L1", and the id leaves the pending set once that
        // write is done.
        until { stub.sessions[id]!!["autoModelLevel"] == "L1" && id !in ModelTierController.getPendingSessions() }
        until("the prompt with the tier") { stub.promptHeaders["X-dumate-automodel-level"] == "L1" }
        ModelTierController.clearAll()
        // Resets tiers and signs out so later tests start clean.
        LoginManager.logoutSilently()
    }
}
