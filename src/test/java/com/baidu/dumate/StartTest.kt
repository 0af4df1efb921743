package com.baidu.dumate

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.testsupport.account
import com.baidu.dumate.testsupport.clearHomeDraft
import com.baidu.dumate.testsupport.closeScreens
import com.baidu.dumate.testsupport.hostCreatesProviders
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import com.baidu.sapi2.SapiAccountManager
import com.baidu.ubc.UBCEventRecorder
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacyState
import java.io.File
import java.time.Duration

/**
 * The start (README, "Build and test"): the app launched as the host launches it, against the backend stand-in on a
 * free port. Prints each screen's visible texts and saves it to target/start/NN-name.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
class StartTest {

    companion object {
        private lateinit var stub: BackendStub

        /** Before the application is created: the stand-in is up and the origin setting names it. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            stub = BackendStub().start()
            System.setProperty("dumate.origin", stub.origin)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            stub.stop()
            System.clearProperty("dumate.origin")
        }
    }

    private var shot = 0

    /** A first run: the store keeps its files across tests, so an agreement given by an earlier one is taken back. */
    @Before
    fun firstRun() = SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")

    @After
    fun leave() = closeScreens()

    /** Runs the main looper for [ms] of real time, its clock moving along, so background answers are handled. */
    private fun idle(ms: Long = 0) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (ms > 0) Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    /** Prints the window's visible texts and renders it (with [over], a bottom dialog, on top) to a PNG. */
    private fun show(name: String, root: View, over: View? = null) {
        idle()
        println("== $name\n" + (texts(root) + over?.let { texts(it) }.orEmpty()).filter { it.isNotBlank() }.joinToString("\n") { "  ${it.trim()}" })
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        over?.let {
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height).toFloat())
            it.draw(canvas)
        }
        val file = File("target/start/%02d-%s.png".format(++shot, name)).apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: $file)")
    }

    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * The send opened the sign-in page; the run signs in through the sign-in stand-in's own completion (README: the
     * account SDK stand-in), as the page has no signed-in account to continue with, and sends again.
     */
    private fun signIn(opener: Activity, send: View) {
        val intent = shadowOf(opener).nextStartedActivity
        assertEquals(DuMateLoginGuideActivity::class.java.name, intent?.component?.className)
        val guide = Robolectric.buildActivity(DuMateLoginGuideActivity::class.java, intent).setup().get()
        show("sign-in", guide.window.decorView)
        SapiAccountManager.getInstance().validate(account())
        LoginManager.activateLogin(localBduss = account().bduss)
        until("the sign-in", 20_000) { LoginManager.isLoggedIn() }
        send.performClick()
        idle(300)
    }

    @Test
    fun start() {
        Hosts.origin = stub.origin
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue("the manifest's application", app is DuMateApplication)

        // The manifest's startup provider, created by the host before the first screen, then the launcher activity,
        // from the intent the host sends; the app, now in the foreground, reports its opening.
        UBCEventRecorder.clear()
        // A first run: no home draft left by an earlier test (a restored draft opens the input expanded).
        clearHomeDraft()
        hostCreatesProviders()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(launcher, launch).setup()
        val chat = controller.get() as DuMateChatActivity
        idle(500)
        until("the open-app and push-start reports") {
            UBCEventRecorder.events().map { JSONObject(it.content).optString("value") }.containsAll(listOf("open_app", "push_start"))
        }

        // First run: the privacy gate, accepted through its own button.
        val gate = shownDialog()
        assertNotNull("a first run shows the privacy gate", gate?.findViewById<View>(R.id.btn_privacy_agree))
        show("privacy-gate", chat.window.decorView, gate!!.window!!.decorView)
        gate.findViewById<View>(R.id.btn_privacy_agree).performClick()
        idle(500)
        assertTrue(PrivacyState.hasUsedBefore())
        // The screen's start then asks for notifications; the run allows them, as its user would.
        val ask = shadowOf(chat).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), ask.requestedPermissions.toList())
        shadowOf(chat).nextStartedActivity
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        chat.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        show("chat-home", chat.window.decorView)
        // The input bar's add, voice and camera show a shape a user can find.
        for (id in listOf(R.id.ivAddInInputCollapsed, R.id.ivVoiceCollapsed, R.id.ivCameraCollapsed)) {
            assertTrue("input control shown", chat.findViewById<ImageView>(id).run { isShown && (drawable ?: background) != null })
        }
        // The expanded and voice bars' controls stay hidden with their bars.
        assertTrue(listOf(R.id.ivAddInInput, R.id.ivKeyboard).none { chat.findViewById<View>(it).isShown })

        // A message typed into the launched screen's input view and sent with its send button.
        val prompt = "plan a trip to Hangzhou"
        val edit = chat.findViewById<EditText>(R.id.etTaskInput)
        edit.requestFocus()
        edit.performClick()
        edit.setText(prompt)
        idle()
        val send = chat.findViewById<View>(R.id.ivSend)
        assertTrue("send button shown", send.isShown)
        send.performClick()
        idle(300)
        if (shadowOf(chat).peekNextStartedActivity()?.component?.className == DuMateLoginGuideActivity::class.java.name) {
            signIn(chat, send)
        }

        // The streamed reply from the stand-in ("You said: <prompt>") on the chat screen.
        val reply = "You said: $prompt"
        until("the streamed reply", 20_000) { texts(chat.window.decorView).any { it.contains(reply) } }
        assertEquals(listOf("user", "assistant"), stub.messages.values.single().map { (it["info"] as Map<*, *>)["role"] })
        show("reply", chat.window.decorView)
    }
}
