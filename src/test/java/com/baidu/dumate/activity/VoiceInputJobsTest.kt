/*
 * Drives hold-to-talk gestures on the chat screen and the project page under Robolectric, against
 * a backend rule whose stub records uploads and sent messages. Each test signs in and opens a
 * screen. holdAndSlide presses the input, writes the spoken words into the recorder's output file
 * by reflection, then moves and releases at a chosen point. The tests then check the voice view
 * model's overlay state, the input text, the uploaded bytes and that no message was sent. setUp
 * prepares app context, privacy, draft and microphone permission before any screen opens, and
 * tearDown logs out so sign-in state does not carry over between tests.
 */
package com.baidu.dumate.activity

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.allViews
import com.baidu.dumate.R
import com.baidu.dumate.project.ProjectDetailActivity
import com.baidu.dumate.stub.server.addProject
import com.baidu.dumate.stub.server.uploads
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.OkHttpPlatformReset
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.clearHomeDraft
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.until
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppContextHolder
import java.io.File
import java.time.Duration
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
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState

/**
 * Hold-to-talk slides on the chat screen as the launcher opens it: a hold slid up and left is cancelled, one slid up and
 * right is recognised into the input for editing instead of being sent; silence is recognised as no words. On the
 * project page the held overlay is drawn over the page.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class VoiceInputJobsTest {

    /**
     * The lower order makes the backend rule the outer one, so it is set up before the OkHttp
     * platform reset and torn down after it.
     */
    @get:Rule(order = 0) val backend = BackendStandIn()
    @get:Rule(order = 1) val okHttpPlatform = OkHttpPlatformReset()
    /**
     * Read through a getter on each use, so it always returns the backend rule's current stub.
     */
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        BaseApplication.mContext = app
        AppContextHolder.init(app)
        PrivacyState.acceptPrivacy()
        clearHomeDraft()
        // Granted on the shadow application, so permission checks for the microphone pass in the
        // test process.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        SapiAccountManager.getInstance().logout()
    }

    /**
     * Both downTime and eventTime are now, with metaState 0. After dispatch the main looper runs
     * 250 ms of virtual time so handlers the gesture posts have run before the next event.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    /** Holds the empty input, says [words] (the run writes the recorder's file) and slides to ([x], [y]) to let go. */
    private fun holdAndSlide(chat: DuMateChatActivity, words: String, x: Float, y: Float) {
        val field = chat.inputView.editText
        val metrics = chat.resources.displayMetrics
        // The press lands at the horizontal centre, 95% of the way down the screen, on the empty
        // input field.
        touch(field, MotionEvent.ACTION_DOWN, metrics.widthPixels / 2f, metrics.heightPixels * 0.95f)
        // A by-lazy property keeps its Lazy in the recorder$delegate field; reading value creates
        // the recorder if the press has not. Its outputFile then gets the words as text, so
        // whatever is uploaded holds exactly those bytes.
        val recorder = (chat.voiceInputViewModel.javaClass.getDeclaredField("recorder\$delegate").apply { isAccessible = true }
            .get(chat.voiceInputViewModel) as Lazy<*>).value!!
        (recorder.javaClass.getDeclaredField("outputFile").apply { isAccessible = true }.get(recorder) as File).writeText(words)
        // This is a real sleep; it does not advance the looper's virtual clock, which only the
        // idleFor in touch moves.
        Thread.sleep(1_100)
        touch(field, MotionEvent.ACTION_MOVE, x, y)
        // The release is at the same point as the move, so that point alone decides whether the
        // hold is cancelled or recognised.
        touch(field, MotionEvent.ACTION_UP, x, y)
    }

    @Test(timeout = 60_000)
    fun aHoldSlidLeftIsCancelledAndOneSlidRightIsRecognisedIntoTheInputUnsent() {
        signIn()
        val chat = launchChat().get()
        val width = chat.resources.displayMetrics.widthPixels
        // At 30% of the height, both targets lie well above the 95% press point. An x of 10% of
        // the width makes the slide go left, and 90% makes it go right.
        val top = chat.resources.displayMetrics.heightPixels * 0.3f

        holdAndSlide(chat, "never mind", width * 0.1f, top)
        assertTrue(!chat.voiceInputViewModel.state.value.isOverlayVisible)
        assertTrue(stub.uploads.objects.isEmpty())

        holdAndSlide(chat, "Book a table for two", width * 0.9f, top)
        until(timeoutMs = 20_000) { chat.inputView.editText.text.toString() == "Book a table for two" }
        // single() also proves that the earlier cancelled hold uploaded nothing, since both holds
        // share one stub.
        assertEquals("Book a table for two", String(stub.uploads.objects.values.single()))
        assertTrue(stub.messages.values.flatten().isEmpty())
    }

    /** Silence is uploaded, but the stand-in's recognition finds no words: the screen says so and sends nothing. */
    @Test(timeout = 60_000)
    fun aHoldRecognisedAsNoWordsIsReportedAndNotSent() {
        signIn()
        val chat = launchChat().get()
        val metrics = chat.resources.displayMetrics

        // The text is whitespace only, and the release is at the press point, so there is no
        // slide.
        holdAndSlide(chat, "   ", metrics.widthPixels / 2f, metrics.heightPixels * 0.95f)
        until(timeoutMs = 20_000) { ShadowToast.getTextOfLatestToast()?.toString() == "语音识别失败，请重试" }
        assertEquals(1, stub.uploads.objects.size)
        assertTrue(!chat.voiceInputViewModel.state.value.isOverlayVisible)
        assertEquals("", chat.inputView.editText.text.toString())
        assertTrue(stub.messages.values.flatten().isEmpty())
    }

    /** The project page wraps itself in the history drawer; the overlay shown while holding is still its topmost view. */
    @Test(timeout = 60_000)
    fun onTheProjectPageTheHeldOverlayIsDrawnOverThePage() {
        stub.addProject("prj_1", "Trip")
        signIn()
        // A bare Activity starts the page, and the page is then built from the intent its shadow
        // recorded.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProjectDetailActivity.startWithId(host, "prj_1", "Trip", null)
        val page = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val field = page.findViewById<DuMateInputView>(R.id.projectInputBar).editText
        val metrics = page.resources.displayMetrics
        val content = page.findViewById<ViewGroup>(android.R.id.content)
        // Searches every Compose root under view for a semantics node, unmerged tree included,
        // whose Text contains the release label.
        fun showsOverlay(view: View) = view.allViews.filterIsInstance<ViewRootForTest>().any { root ->
            root.semanticsOwner.getAllSemanticsNodes(true).any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "松开 发送" } }
        }

        touch(field, MotionEvent.ACTION_DOWN, metrics.widthPixels / 2f, metrics.heightPixels * 0.95f)
        until { showsOverlay(content) }
        // The last child of content is the one drawn last, so finding the label there means the
        // overlay is on top of the page.
        assertTrue(showsOverlay(content.getChildAt(content.childCount - 1)))
        // The release slides up and left, which the first test shows cancels, so this hold sends
        // nothing.
        touch(field, MotionEvent.ACTION_UP, metrics.widthPixels * 0.1f, metrics.heightPixels * 0.3f)
    }
}
