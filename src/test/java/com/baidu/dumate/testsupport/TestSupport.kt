package com.baidu.dumate.testsupport

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.content.FileProvider
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.AppManager
import com.baidu.dumate.R
import com.baidu.dumate.activity.AddFilePayload
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.bridge.WebBridge
import com.baidu.dumate.conversation.data.local.InputDraftCache
import com.baidu.dumate.conversation.data.local.InputDraftController
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.SessionUpdateRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.sapi2.PassportSDK
import com.baidu.sapi2.SapiAccount
import com.baidu.sapi2.SapiAccountManager
import device.ClickThrottle
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.internal.platform.Platform
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import privacy.PrivacyState

// What the test classes share: waits on the main looper, the backend stand-in, sign-in, the screens' starts and
// the views of a window.

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Runs the main looper, its clock moving on, until [done] holds; network answers arrive on other threads meanwhile. */
fun until(what: String = "the condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(25)
    }
}

/** The backend stand-in for each test, and the setting that points the app at it. */
class BackendStandIn : ExternalResource() {
    lateinit var stub: BackendStub

    override fun before() {
        // AnimationUtils keeps the main thread's last animation time across tests, while each test's clock starts
        // again: read outside a frame, it comes back to this test's clock. (HistoryDrawerJobsTest sets the clock to
        // the wall clock; a scroll a later test started in a frame took that time as its start and never moved.)
        AnimationUtils.currentAnimationTimeMillis()
        stub = BackendStub().start()
        Hosts.origin = stub.origin
    }

    override fun after() {
        closeScreens()
        Hosts.origin = null
        stub.stop()
    }
}

/**
 * OkHttp's platform for a class run with @ConscryptMode(OFF) (the SDK's non-blocking TLS stalls under Conscrypt):
 * picked again for each test, and the one it had given back for the classes after it. Inside [BackendStandIn].
 */
class OkHttpPlatformReset : ExternalResource() {
    private lateinit var platform: Platform

    override fun before() {
        platform = Platform.get()
        Platform.resetForTests()
    }

    override fun after() = Platform.resetForTests(platform)
}

/**
 * Destroys the screens the test left open, as their controllers would: the work they started (an upload, a load)
 * would otherwise resume on the main looper after Robolectric's reset and lay out their windows while no application
 * exists. What their closing posts runs before the reset clears the looper.
 */
fun closeScreens() {
    // An app whose process lifecycle the host's part started (hostCreatesProviders) goes to the background first, as
    // its user leaves it: its screens pause and stop, and ProcessLifecycleOwner's delayed pause (700 ms) runs.
    if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        AppManager.getActivityList().filter { it.application === app && !it.isDestroyed }.forEach {
            val state = (it as? LifecycleOwner)?.lifecycle?.currentState ?: return@forEach
            if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(it)
            if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(it)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    }
    // A login guide the app started and the test never opened is opened and closed, as its user would: the guide
    // opens one page at a time, so it would keep a later test's login ask from opening one.
    generateSequence { shadowOf(app).nextStartedActivity }
        .filter { it.component?.className == DuMateLoginGuideActivity::class.java.name }
        .forEach { Robolectric.buildActivity(DuMateLoginGuideActivity::class.java, it).setup().pause().stop().destroy() }
    AppManager.getActivityList().asReversed().filter { it.application === app && !it.isDestroyed }.forEach {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it)
        if (it.window.decorView.isAttachedToWindow) it.windowManager.removeViewImmediate(it.window.decorView)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The host's part at a process start that Robolectric leaves out: it creates the manifest's androidx.startup provider,
 * which starts ProcessLifecycleOwner on the application; the screens started after it bring the app to the
 * foreground for the application's observer. androidx.startup keeps what it started in a static that outlives a test
 * in this JVM, so it starts afresh here.
 */
fun hostCreatesProviders() {
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    Robolectric.setupContentProvider(InitializationProvider::class.java)
}

/** The account the sign-in stand-in signs in. */
fun account() = SapiAccount().apply { uid = "10001"; bduss = "cp-bduss"; displayname = "CP"; username = "cp" }

/** A personal login as the sign-in stand-in completes it, then the app's own BCE activation. */
fun signIn() {
    // The account SDK's configuration, as LoginInitializer sets it up on the first screen.
    LoginManager.init()
    SapiAccountManager.getInstance().validate(account())
    LoginManager.activateLogin(localBduss = "cp-bduss")
    until("the sign-in") { LoginManager.isLoggedIn() }
}

/** The login guide [opener] started (a signed-out action asks for it): its agreement ticked, web login on the sign-in stand-in. */
fun signInAtGuide(opener: Activity) {
    val intent = shadowOf(opener).nextStartedActivity
    assertEquals(DuMateLoginGuideActivity::class.java.name, intent?.component?.className)
    val guide = Robolectric.buildActivity(DuMateLoginGuideActivity::class.java, intent).setup()
    guide.get().findViewById<View>(R.id.agree_checkbox).performClick()
    guide.get().findViewById<View>(R.id.login).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    PassportSDK.getInstance().completeWebLogin(account())
    until("the login guide to close") { guide.get().isFinishing }
    guide.pause().stop().destroy()
}

/** A fresh, signed-out install that has agreed to the privacy terms: the store keeps its files across tests. */
fun signedOutInstall() {
    SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
    LoginManager.logoutSilently()
    resetClickThrottle()
    PrivacyState.acceptPrivacy()
}

/** The login buttons' tap throttle keeps its last tap (on another test's clock) across tests. */
fun resetClickThrottle() = ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)

/** FileProvider keeps the roots it read in a static map; an earlier test's app had other folders. */
fun clearFileProviderCache() = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    .let { (it.get(null) as HashMap<*, *>).clear() }

/** The drafts database outlives a test: the home page starts without a draft. */
fun clearHomeDraft() = runBlocking(Dispatchers.IO) { InputDraftCache.clearDraft(InputDraftController.NO_SESSION) }

/** A session on the backend stand-in, renamed [title] as the user renames it. */
fun createSession(title: String? = null): String = runBlocking {
    val id = DuMateApiClient.postWithRetryDefault("/session", "SessionCreate", emptyMap<String, String>(), SessionCreateBean::class.java).body!!.id
    title?.let { SessionUpdateRequest().updateTitle(id, it) }
    id
}

/** A scheduled task on the backend stand-in, as the schedule form creates it. */
fun createJob(name: String, cron: String = "0 8 * * *") = runBlocking {
    ScheduleRequest().createJob(ScheduleRequest.CreateInput(name = name, cronExpr = cron, message = "Summarise the news"))
}

fun launchIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

/**
 * The chat screen started from [intent]: the launcher's, as the host starts the app. Notifications are allowed, as
 * on a phone where the user allowed them before; the screen's start asks for them otherwise.
 */
fun launchChat(intent: Intent = launchIntent()): ActivityController<DuMateChatActivity> {
    shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    return Robolectric.buildActivity(DuMateChatActivity::class.java, intent).setup()
}

/** The chat screen opened on [sessionId] (bringing [files]) by the intent the app sends. */
fun chatOn(sessionId: String, title: String = "Trip plan", files: List<AddFilePayload>? = null): ActivityController<DuMateChatActivity> {
    DuMateChatActivity.startChatWithAttachments(app, sessionId = sessionId, sessionTitle = title, addFiles = files)
    return launchChat(shadowOf(app).nextStartedActivity)
}

/** Types [text] into the screen's input view and sends it with its button. */
fun send(screen: Activity, text: String) {
    screen.findViewById<EditText>(R.id.etTaskInput).apply { requestFocus(); performClick(); setText(text) }
    shadowOf(Looper.getMainLooper()).idle()
    screen.findViewById<View>(R.id.ivSend).performClick()
}

/** A themed screen to start others from. */
fun opener(): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.AppTheme)
    return controller.setup().get()
}

/** The app's local guide page, whose bridge calls run. */
fun openGuidePage(from: Activity): DuMateWebActivity {
    val intent = DuMateWebActivity.createIntent(from, "chat", "newUserGuide.html", false, false, false)
    return Robolectric.buildActivity(DuMateWebActivity::class.java, intent).setup().get()
}

/** The page [web] loaded posts [message] through its bridge; returns the script the bridge ran in answer. */
fun post(web: DuMateWebActivity, message: String): String? {
    val webView = web.findViewById<WebView>(R.id.webView)
    // The page the WebView loaded becomes its current entry, as a real WebView commits it.
    shadowOf(webView).pushEntryToHistory(shadowOf(webView).lastLoadedUrl)
    (shadowOf(webView).getJavascriptInterface("nativeBridge") as WebBridge.JsInterface).postMessage(message)
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(webView).lastEvaluatedJavascript
}

/** The shown text views under [root] (or [root] itself). */
fun textViews(root: View): List<TextView> = root.allViews.filterIsInstance<TextView>().filter { it.isShown }.toList()

fun texts(root: View): List<String> = textViews(root).map { it.text.toString() }

/** Whether a text view under [root] (or [root] itself) reads [text]. */
fun hasText(root: View, text: String) = root.allViews.any { it is TextView && it.text.toString() == text }

/** Where [view] stands in its window: x, y. */
fun inWindow(view: View) = IntArray(2).also { view.getLocationInWindow(it) }

/** A finger's [action] at x, y of [root]'s window, as the screen delivers it. */
fun finger(root: View, action: Int, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
}

/** The first clickable view under [root] holding a text view that reads [text]. */
fun labelled(root: View, text: String): View = root.allViews.first { it.isClickable && hasText(it, text) }

/** [view] measured and laid out as a window [width] wide would ([height] high, or at most that with [atMost]). */
fun <T : View> laidOut(view: T, width: Int = 1080, height: Int = 4000, atMost: Boolean = false): T = view.apply {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, if (atMost) View.MeasureSpec.AT_MOST else View.MeasureSpec.EXACTLY))
    layout(0, 0, width, measuredHeight)
}

/** Opens [chat]'s drawer as its button does, taps the task row reading [title] and lets the drawer slide shut. */
fun openFromDrawer(chat: DuMateChatActivity, title: String) {
    val drawer = chat.historyDrawerDelegate!!.historyDrawerView
    fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        (drawer.parent as DrawerLayout).computeScroll()
    }
    chat.historyDrawerDelegate!!.openDrawer()
    settle()
    fun row() = laidOut(drawer.allViews.filterIsInstance<RecyclerView>().first(), 900, 6000).children.firstOrNull { hasText(it, title) }
    until("the drawer row $title", 15_000) { row() != null }
    row()!!.performClick()
    settle()
}

/** Taps the Compose element (merged, as a user sees it) whose text or description holds [text], in any Compose root under [root]. */
fun tapCompose(root: View, text: String) {
    val node = root.allViews.filterIsInstance<ViewRootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.first { n ->
        SemanticsActions.OnClick in n.config &&
            (n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) } ||
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.contains(text) })
    }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    shadowOf(Looper.getMainLooper()).idle()
}
