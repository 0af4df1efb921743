/*
 * Drives each login path end to end under Robolectric from a chat screen launched in setUp: the
 * login guide opened by LoginManager.startLogin, personal web login finished through PassportSDK,
 * the enterprise domain and password screens, the forced password reset, the account switch sheet
 * on the settings page, and the clipboard read on window focus. Activities the app starts are
 * taken from the starting activity's shadow and built by hand, so a screen runs only once the test
 * builds it. Outcomes are read from the shared callback's loginResult, from LoginManager and from
 * what the backend stub recorded. Each guide the tests build is kept in guides so tearDown can
 * destroy it.
 */
package com.baidu.dumate.login

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import account.AccountStore
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateEnterpriseLoginActivity
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.activity.DuMateSettingActivity
import com.baidu.dumate.activity.DumateEnterpriseAccountActivity
import com.baidu.dumate.activity.DumateEnterpriseResetPWActivity
import com.baidu.dumate.login.enterprise.EnterpriseAccountStore
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.request.DistributionRegisterRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.dumate.stub.server.growth
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.labelled
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.openGuidePage
import com.baidu.dumate.testsupport.post
import com.baidu.dumate.testsupport.resetClickThrottle
import com.baidu.dumate.testsupport.until
import com.baidu.sapi2.PassportSDK
import com.baidu.sapi2.SapiAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState
import java.time.Duration

/**
 * Signing in from the login guide the app opens (personal web login on the sign-in
 * stand-in, then BCE activation; enterprise domain and password on the identity stand-in), the forced password
 * reset, the account switch sheet and the clipboard entry, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * Rule supplied by BackendStandIn; the tests seed and inspect its stub.
     */
    @get:Rule val backend = BackendStandIn()
    /**
     * A getter rather than a stored field, so each access reads the rule's current stub instead of
     * one captured when the test instance was built.
     */
    private val stub get() = backend.stub
    /**
     * Set in setUp; guides are started from it, and open() reads the intents it started.
     */
    private lateinit var chat: DuMateChatActivity
    /**
     * Stays null until the callback fires, so assertEquals(true/false, loginResult) fails if no
     * outcome was reported at all.
     */
    private var loginResult: Boolean? = null
    /** Login guides still open: only one opens at a time until the last is answered or destroyed. */
    private val guides = mutableListOf<ActivityController<DuMateLoginGuideActivity>>()
    /**
     * One callback shared by each startLogin call in a test; it keeps only the most recent
     * outcome.
     */
    private val callback = object : LoginCallback() {
        override fun onLoginSuccess() { loginResult = true }
        override fun onLoginFailure() { loginResult = false }
    }

    /**
     * Resets shared login state, privacy and click throttling, seeds the enterprise users, and
     * only then launches the chat, so the chat starts signed out.
     */
    @Before
    fun setUp() {
        // A fresh, signed-out install that has agreed to the privacy terms: the store keeps its files across tests.
        LoginManager.logoutSilently()
        EnterpriseSession.clear()
        SharedPrefsStore.getInstance().clear()
        PrivacyState.acceptPrivacy()
        // The login buttons' tap throttle keeps its last tap (on another test's clock) across tests.
        resetClickThrottle()
        // The first user signs straight in; the second has mustReset = true and is used by the
        // forced reset test to reach the reset page.
        stub.enterpriseUsers["alice"] = BackendStub.EnterpriseUser("Acme2026", mustReset = false, displayName = "Alice Wang")
        stub.enterpriseUsers["bob"] = BackendStub.EnterpriseUser("Start123", mustReset = true, displayName = "Bob Li")
        // get() returns the activity of the controller launchChat gives back.
        chat = launchChat().get()
    }

    /**
     * Destroys guides left open and signs out again so the next test's setUp starts from the same
     * state.
     */
    @After
    fun tearDown() {
        // Iterates over a copy because close() removes each guide from the same list; iterating
        // the list itself would throw ConcurrentModificationException.
        guides.toList().forEach { close(it) }
        LoginManager.logoutSilently()
        EnterpriseSession.clear()
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever comes due in that time; the
     * default is 50 ms.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Consumes the next activity started from `from`, checks its class, then builds and sets up
     * the activity from that intent. If nothing was started, the intent is null, its class name is
     * null and the assertion fails with the expected name.
     */
    private fun <T : Activity> open(type: Class<T>, from: Activity): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * Null if no toast has been shown.
     */
    private fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    // ── Compose screens, driven through their semantics (what the accessibility services see) ──

    private fun semantics(activity: Activity): SemanticsNode {
        // Depth-first search of the view tree for the first view implementing ViewRootForTest, the
        // view that hosts the Compose content.
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Throws if the screen has no Compose content; the unmerged tree keeps each text on its
        // own node, so texts() and find() see them separately.
        return find(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
    }

    /**
     * Pre-order: the node first, then each child's subtree in order.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /**
     * Each node's Text property holds a list of AnnotatedString; nodes without one contribute
     * nothing.
     */
    private fun SemanticsNode.texts(): List<String> = all().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }

    /** The innermost node that can do [action] and shows [text] itself or below it. */
    private fun SemanticsNode.find(text: String, action: (SemanticsNode) -> Boolean): SemanticsNode? =
        children.firstNotNullOfOrNull { it.find(text, action) } ?: takeIf { action(it) && text in it.texts() }

    /**
     * Searches every text on the whole screen, not only one subtree.
     */
    private fun shows(activity: Activity, text: String) = text in semantics(activity).texts()

    /** Types into the screen's [index]th text field. */
    private fun type(activity: Activity, index: Int, value: String) {
        // Text fields in pre-order of the tree, so index 0 is the first field on the current step;
        // an index past the last field throws. The tree is read afresh on each call, so after a
        // step change the indices refer to the new step's fields.
        val field = semantics(activity).all().filter { SemanticsActions.SetText in it.config }[index]
        // SetText replaces the field's whole content, so typing again into the same index
        // overwrites what was there.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /**
     * Looks the label up through the activity, so it matches the text the screen shows; throws if
     * no clickable node shows it.
     */
    private fun tap(activity: Activity, label: Int) {
        val button = semantics(activity).find(activity.getString(label)) { SemanticsActions.OnClick in it.config }
            ?: error("no button ${activity.getString(label)}")
        // Idles afterwards so the click's recomposition and posted work run before the next step.
        button.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // ── the flows ──

    /** The login guide as LoginManager opens it for a signed-out user. */
    private fun openGuide(): ActivityController<DuMateLoginGuideActivity> {
        // For the signed-out user this starts the guide from the chat; open() must come after it,
        // since it reads the intent that call recorded.
        LoginManager.startLogin(chat, "Sign in", null, callback)
        return open(DuMateLoginGuideActivity::class.java, chat).also { guides += it }
    }

    /**
     * Runs the guide through pause, stop and destroy, then drops it from guides so tearDown does
     * not destroy it a second time.
     */
    private fun close(guide: ActivityController<DuMateLoginGuideActivity>) {
        guide.pause().stop().destroy()
        guides.remove(guide)
    }

    /** From the guide's enterprise entry: domain, then account and password on the identity stand-in. */
    private fun enterpriseSignIn(user: String, password: String): ActivityController<DuMateEnterpriseLoginActivity> {
        // Ticks the agreement first, so the login taps that follow go ahead without the agreement
        // dialog.
        val guide = openGuide().get()
        guide.findViewById<View>(R.id.agree_checkbox).performClick()
        idle(400)
        guide.findViewById<View>(R.id.enterprise_login).performClick()
        // The enterprise screen is started for a result; this helper never hands that result back
        // to the guide.
        val request = shadowOf(guide).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(DuMateEnterpriseLoginActivity::class.java, request.intent).setup()
        val screen = controller.get()
        // The Next button's label appearing marks the domain step as shown.
        until("the domain step", 15_000) { shows(screen, screen.getString(R.string.enterprise_login_next)) }
        // Field 0 is the domain on this step; "acme" is the domain the seeded users belong to.
        type(screen, 0, "acme")
        tap(screen, R.string.enterprise_login_next)
        // The login button's label appearing marks the move to the account step.
        until("the account step", 15_000) { shows(screen, screen.getString(R.string.enterprise_login_login)) }
        type(screen, 0, user)
        type(screen, 1, password)
        // Returns without waiting: callers poll for the screen to finish or for the page it
        // starts.
        tap(screen, R.string.enterprise_login_login)
        return controller
    }

    @Test
    fun personalLoginAsksForTheAgreementFirstThenActivatesBce() {
        val controller = openGuide()
        val guide = controller.get()
        // Login tapped without ticking the agreement: the agreement dialog asks first.
        guide.findViewById<View>(R.id.login).performClick()
        // With the box unticked, the login tap shows this dialog instead of starting the web
        // login.
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        idle(400)
        agreement.findViewById<View>(R.id.agreement_confirm_agree).performClick()
        idle()

        // Completes the web login with this account; the app then activates BCE, which the stub
        // records in bceSessions under the account's bduss.
        PassportSDK.getInstance().completeWebLogin(SapiAccount().apply {
            uid = "20001"; bduss = "pat-bduss"; displayname = "Pat Lee"; username = "pat"
        })
        // The guide finishes only once the whole login, BCE activation included, has succeeded.
        until("the login guide to close", 15_000) { guide.isFinishing }
        assertEquals(true, loginResult)
        assertTrue(LoginManager.isLoggedIn())
        // bceSessions is keyed by the account's bduss.
        assertTrue(stub.bceSessions.containsKey("pat-bduss"))
        // single() also checks that exactly one personal account was stored.
        assertEquals("20001", AccountStore.instance.getAll().single().uid)
        // A login asked while the answered guide is still closing opens a guide of its own.
        DuMateLoginGuideActivity.start(chat, "Sign in", null, null, callback)
        // The intent must belong to a new guide; adding it to guides lets tearDown destroy it.
        open(DuMateLoginGuideActivity::class.java, chat).also { guides += it }
    }

    @Test
    fun personalLoginWhoseUserInfoFailsLetsTheUserTryAgain() {
        // HTTP 200 with code 500 in the body: the app has to treat the body's code as a failure,
        // not only the HTTP status.
        stub.failWith("/user/info", 200, """{"code":500,"message":"busy"}""")
        val guide = openGuide().get()
        guide.findViewById<View>(R.id.login).performClick()
        idle(400)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agreement_confirm_agree).performClick()
        idle()

        PassportSDK.getInstance().completeWebLogin(SapiAccount().apply {
            uid = "20002"; bduss = "sam-bduss"; displayname = "Sam Wu"; username = "sam"
        })
        // The login button turning enabled again is the sign that the failed attempt has ended.
        until("the login button back", 15_000) { guide.findViewById<View>(R.id.login).isEnabled }
        assertEquals(guide.getString(R.string.login_quick_login_fail_tips), latestToast())
        // The guide stays open so the user can tap login again.
        assertFalse(guide.isFinishing)
    }

    @Test
    fun cancelledWebLoginKeepsTheGuideAndClosingItFailsTheLogin() {
        val controller = openGuide()
        val guide = controller.get()
        // Ticked first, so the login tap starts the web login directly, with no agreement dialog
        // in between.
        guide.findViewById<View>(R.id.agree_checkbox).performClick()
        guide.findViewById<View>(R.id.login).performClick()
        idle()
        // The cancel brings back the same failure toast as a failed login, but the guide stays
        // open.
        PassportSDK.getInstance().cancelWebLogin()
        idle()
        assertFalse(guide.isFinishing)
        assertTrue(guide.findViewById<View>(R.id.login).isEnabled)
        assertEquals(guide.getString(R.string.login_quick_login_fail_tips), latestToast())

        guide.findViewById<View>(R.id.close_btn).performClick()
        // The failure is reported once the close tap and the guide's destruction have both run.
        close(controller)
        assertEquals(false, loginResult)
        assertFalse(LoginManager.isLoggedIn())
    }

    @Test
    fun enterpriseLoginChecksDomainAndPassword() {
        val guide = openGuide().get()
        // The agreement is ticked before the enterprise entry is tapped.
        guide.findViewById<View>(R.id.agree_checkbox).performClick()
        // The guide's enterprise entry, found by its word.
        labelled(guide.window.decorView, guide.getString(R.string.login_enterprise_title)).performClick()
        // Started for a result, which is delivered to the guide by hand at the end of this test.
        val request = shadowOf(guide).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(DuMateEnterpriseLoginActivity::class.java, request.intent).setup().get()
        until("the domain step", 15_000) { shows(screen, screen.getString(R.string.enterprise_login_next)) }

        // An empty domain goes nowhere; one the backend does not know is reported.
        tap(screen, R.string.enterprise_login_next)
        // With an empty domain nothing happens; the 500 ms give any reaction time to show before
        // checking that the account step is still absent.
        idle(500)
        assertFalse(shows(screen, screen.getString(R.string.enterprise_login_login)))
        // With no tenant the stub treats the domain as unknown, which the screen reports as a
        // toast.
        stub.enterpriseTenant = null
        type(screen, 0, "nosuch")
        tap(screen, R.string.enterprise_login_next)
        until("the unknown domain", 15_000) { latestToast() == screen.getString(R.string.enterprise_login_domain_not_found) }

        // Setting a tenant name makes the domain known; that name is what the stored account
        // records as tenantName.
        stub.enterpriseTenant = "Acme Corp"
        type(screen, 0, "acme")
        tap(screen, R.string.enterprise_login_next)
        until("the account step", 15_000) { shows(screen, screen.getString(R.string.enterprise_login_login)) }
        type(screen, 0, "alice")
        // A wrong password leaves the user on the account step and not signed in as an enterprise
        // user.
        type(screen, 1, "wrong-pass")
        tap(screen, R.string.enterprise_login_login)
        until("the wrong password", 15_000) { latestToast() == screen.getString(R.string.enterprise_login_password_error) }
        assertFalse(LoginManager.isEnterpriseLogin())

        // Only the password field is retyped; field 0 still holds the user name typed before.
        type(screen, 1, "Acme2026")
        tap(screen, R.string.enterprise_login_login)
        until("the enterprise page to close", 15_000) { screen.isFinishing }
        // The enterprise screen finishes with RESULT_OK, which is the result the guide is then
        // given.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(LoginManager.isEnterpriseLogin())
        // single() checks that exactly one enterprise account was stored.
        val stored = EnterpriseAccountStore.getAll().single()
        assertEquals("acme" to "Alice Wang", stored.domain to stored.displayName)
        assertEquals("Acme Corp", stored.tenantName)

        // The guide hears the result and reports the login.
        shadowOf(guide).receiveResult(request.intent, Activity.RESULT_OK, null)
        // receiveResult delivers onActivityResult at once, so the guide is already finishing and
        // the callback has reported success.
        assertTrue(guide.isFinishing)
        assertEquals(true, loginResult)
    }

    /** The Mine page as the bridge's openMine opens it from the app's local guide page. */
    private fun openMine(): DuMateSettingActivity {
        // The app's local guide page, hosting the web bridge.
        val web = openGuidePage(chat)
        // A bridge message for the app plugin's openMine method; the bridge opens the settings
        // page from the web page.
        post(web, """{"plugin":"app","method":"openMine","params":{},"callbackId":"mine"}""")
        idle()
        // The settings page is started from the web page, not from the chat.
        return open(DuMateSettingActivity::class.java, web).get()
    }

    @Test
    fun enterpriseAccountIsShownThenSwitchedToAStoredPersonalAccountAndLoggedOut() {
        // Personal accounts earlier logins left on the phone.
        AccountStore.instance.saveAccount(SapiAccount().apply { uid = "20001"; bduss = "pat-bduss"; displayname = "Pat Lee"; username = "pat" })
        // Two stored personal accounts; the switch sheet is expected to list exactly these two.
        AccountStore.instance.saveAccount(SapiAccount().apply { uid = "20002"; bduss = "kim-bduss"; displayname = "Kim Ng"; username = "kim" })
        // The enterprise sign-in records this tenant name, and the account page is expected to
        // show it.
        stub.enterpriseTenant = "Acme Corp"
        val login = enterpriseSignIn("alice", "Acme2026").get()
        // The enterprise screen finishes once the sign-in has succeeded.
        until("the enterprise login", 15_000) { login.isFinishing }

        val mine = openMine()
        val entry = mine.findViewById<View>(R.id.itemEnterprise)
        // The enterprise entry is shown on the settings page while the enterprise session is
        // active.
        assertEquals(View.VISIBLE, entry.visibility)
        entry.performClick()
        val account = open(DumateEnterpriseAccountActivity::class.java, mine).get()
        // Polls until both the tenant name and the user's display name are on the account page.
        until("the account page", 15_000) { shows(account, "Acme Corp") && shows(account, "Alice Wang") }

        mine.findViewById<View>(R.id.tvSwitchAccount).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet's rows sit in this LinearLayout, one child per listed account.
        val list = sheet.findViewById<LinearLayout>(R.id.llList)
        // single() throws unless exactly one row shows that name, so duplicate or missing rows
        // fail here.
        fun row(name: String) = (0 until list.childCount).map(list::getChildAt)
            .single { it.findViewById<TextView>(R.id.tvName)?.text?.toString() == name }
        // Rows without a name view are skipped; the named ones must be exactly the two stored
        // personal accounts.
        assertEquals(setOf("Pat Lee", "Kim Ng"), (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.tvName)?.text?.toString()
        }.toSet())
        // While managing, a tapped row switches nothing.
        sheet.findViewById<View>(R.id.tvManage).performClick()
        // In manage mode, tapping a row must neither close the sheet nor change the login.
        row("Pat Lee").performClick()
        idle()
        assertTrue(sheet.isShowing && LoginManager.isEnterpriseLogin())
        // A second tap on manage leaves manage mode, so the next row tap switches.
        sheet.findViewById<View>(R.id.tvManage).performClick()
        row("Pat Lee").performClick()
        // The settings page finishes once the switch to the personal account has completed.
        until("the switch", 15_000) { mine.isFinishing }
        assertFalse(LoginManager.isEnterpriseLogin())
        // The switch ends the enterprise session and activates BCE for the personal account's
        // bduss.
        assertTrue(LoginManager.isLoggedIn() && stub.bceSessions.containsKey("pat-bduss"))

        val again = openMine()
        // A freshly opened settings page has to show the personal account's display name.
        until("the personal account's name", 15_000) { again.findViewById<TextView>(R.id.tvUsername).text.toString() == "Pat Lee" }
        // The user area, tapped to sign in, holds the avatar, the name and the organisation.
        val user = again.findViewById<View>(R.id.layoutUser)
        // The three views must be descendants of the user area, so a tap anywhere on it reaches
        // the same handler.
        assertTrue(listOf(R.id.ivAvatar, R.id.tvUsername, R.id.tvEnterpriseOrg).all { user.findViewById<View>(it) != null })
        again.findViewById<View>(R.id.tvLogout).performClick()
        // Logging out finishes the page straight away, with no wait.
        assertTrue(again.isFinishing)
        assertFalse(LoginManager.isLoggedIn())
    }

    @Test
    fun forcedPasswordResetLeadsIntoTheEnterpriseSession() {
        // The second seeded user has mustReset set, so a correct password leads to the reset page
        // rather than straight into the session.
        val login = enterpriseSignIn("bob", "Start123").get()
        // peek does not consume the recorded start, so the next line can still take it.
        until("the reset page", 15_000) { shadowOf(login).peekNextStartedActivityForResult() != null }
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(DumateEnterpriseResetPWActivity::class.java.name, request.intent.component?.className)
        val reset = Robolectric.buildActivity(DumateEnterpriseResetPWActivity::class.java, request.intent).setup().get()
        // The confirm label appearing marks the reset form as shown.
        until("the reset form", 15_000) { shows(reset, reset.getString(R.string.enterprise_reset_password_confirm)) }

        // The two entries differ: the page says so and stays.
        type(reset, 0, "Changed99")
        // Field 1 is the confirmation, set to differ from field 0.
        type(reset, 1, "Changed98")
        tap(reset, R.string.enterprise_reset_password_confirm)
        // The mismatch toast appears at once, with no wait, and the page stays open.
        assertEquals(reset.getString(R.string.enterprise_password_mismatch), latestToast())
        assertFalse(reset.isFinishing)

        // Only the confirmation is retyped, so both fields now match.
        type(reset, 1, "Changed99")
        tap(reset, R.string.enterprise_reset_password_confirm)
        until("the reset page to close", 15_000) { reset.isFinishing }
        // The stub has stored the new password for that user.
        assertEquals("Changed99", stub.enterpriseUsers.getValue("bob").password)

        // Hands the reset page's result intent back to the enterprise screen, which then completes
        // the sign-in.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(reset).resultIntent)
        until("the enterprise page to close", 15_000) { login.isFinishing }
        assertTrue(LoginManager.isEnterpriseLogin())
    }

    /**
     * The timeout bounds the loop below, which would otherwise spin forever if the banner never
     * scrolled.
     */
    @Test(timeout = 60_000)
    fun theGuidesBannerStopsScrollingOnceItLeavesTheWindowMidScroll() {
        val wheel = openGuide().get().findViewById<ViewGroup>(R.id.banner_wheel)
        // Frames come only as the clock moves: on until the first scroll has begun to slide the rows up.
        ShadowChoreographer.setPaused(true)
        // Advances 16 ms at a time until the first child has moved, i.e. a scroll is under way.
        while (wheel.getChildAt(0).translationY == 0f) idle(16)
        (wheel.parent as ViewGroup).removeView(wheel)
        // Reaches a nested text view through fixed child indices; a cast fails if the banner's
        // layout is nested differently.
        val current = ((wheel.getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(1) as TextView
        // Snapshot of that text while the wheel is detached from the window.
        val shown = current.text.toString()
        // A frame comes at the end of each step.
        repeat(50) { idle(100) }
        // The text is unchanged after 50 steps of 100 ms, so no further scroll updated it once the
        // wheel was detached.
        assertEquals(shown, current.text.toString())
    }

    @Test
    fun distributionCodeOnTheClipboardAsksASignedOutUserToSignIn() {
        // The clipboard service as the app sees it through the application context.
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A code without key or token is left alone.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "dumate.dt.v2|||"))
        // A new chat gaining window focus is what makes the app read the clipboard.
        launchChat().windowFocusChanged(true)
        // The clip is left in place because the code's key and token fields are empty.
        assertEquals("dumate.dt.v2|||", clipboard.primaryClip!!.getItemAt(0).text.toString())

        clipboard.setPrimaryClip(ClipData.newPlainText("", "Join me on the app dumate.dt.v2|k1|s1|t1"))
        // Read when the window gains focus.
        val controller = launchChat()
        // Gaining focus triggers the read.
        controller.windowFocusChanged(true)
        idle()
        // Once taken, the code is removed from the clipboard by replacing it with an empty text.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The code splits on "|": in dumate.dt.v2|k1|s1|t1, k1 becomes primaryChannelCode, s1
        // subChannelCode and t1 duToken, as the registration checked at the end confirms.
        assertEquals("k1", DistributionRegisterRequest.pendingBody?.primaryChannelCode)
        // For a signed-out user the code opens the login guide from this chat.
        val guide = open(DuMateLoginGuideActivity::class.java, controller.get()).also { guides += it }
        // The extra_origin extra marks the guide as opened by the clipboard code.
        assertEquals("distribution_clip", guide.get().intent.getStringExtra("extra_origin"))
        // The guide is the only activity this chat started.
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // A shared text holding a #dumate://...# link opens what the link names.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Look at this #dumate://chat/open?sessionId=ses_9&title=Trip# in the app"))
        // Another new chat, so the read runs again on its focus.
        val next = launchChat()
        next.windowFocusChanged(true)
        idle()
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The link's screen may be started from the chat activity or from the application, so both
        // shadows are checked.
        val opened = shadowOf(next.get()).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        // The session id is taken from the sessionId query parameter of the link between the #
        // marks.
        assertEquals("ses_9", opened.getStringExtra(DuMateChatActivity.EXTRA_SESSION_ID))

        // Signed in at the guide the code opened, the app registers the code; the backend keeps it.
        guide.get().findViewById<View>(R.id.agree_checkbox).performClick()
        // The agreement is already ticked, so the tap goes straight to the web login.
        guide.get().findViewById<View>(R.id.login).performClick()
        idle()
        PassportSDK.getInstance().completeWebLogin(SapiAccount().apply { uid = "20001"; bduss = "pat-bduss"; displayname = "Pat Lee"; username = "pat" })
        // Registration of the pending code runs after the login; the test polls until the stub
        // holds it.
        until("the registration", 15_000) { stub.growth.distributions.isNotEmpty() }
        // The body carries the three fields from the code plus devicePlatform set to Android.
        assertEquals(mapOf("primaryChannelCode" to "k1", "subChannelCode" to "s1", "duToken" to "t1", "devicePlatform" to "Android"),
            stub.growth.distributions.single())
    }
}
