package com.baidu.dumate.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.sandbox.WebsockifyUrlBuilder
import com.baidu.dumate.R
import com.baidu.dumate.activity.CloudBrowserSettingsViewModel
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateSettingActivity
import com.baidu.dumate.activity.DumateCloudBrowserActivity
import com.baidu.dumate.activity.UiAction
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient
import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.conversation.data.remote.WwsRemoteRequestException
import com.baidu.dumate.conversation.ui.connectdevice.ConnectDeviceSheet
import com.baidu.dumate.conversation.ui.home.CapsulesBarView
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.project.ProjectDetailActivity
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.dumate.stub.server.addProject
import com.baidu.dumate.stub.server.growth
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.hasText
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.opener
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.until
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.ubc.UBCEventRecorder
import config.ConfigStore
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import sandbox.VncResourceManager

/**
 * A desktop over the WS endpoint, the phone's register and heartbeat, the device page, the cloud-browser preview and its
 * settings, against the backend stand-in (its desktop side: DesktopRoutes.kt).
 */
@RunWith(RobolectricTestRunner::class)
class DesktopBrowserJobsTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub
    /** The screen the app starts these pages from (an Activity, as the drawer and the project list are). */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun setUp() {
        BaseApplication.mContext = app
        ConfigStore.getInstance().put("app_user_logic", "first_use", false)
        // The store keeps its files across tests: the connect-computer entry on, as the stand-in's feature control has it.
        UserLogicPrefs.setRemoteControlEnabled(true)
    }

    @After
    fun tearDown() {
        WwsManager.disconnect()
        SapiAccountManager.getInstance().logout()
    }

    /** Runs [block] off the main thread (the socket's callbacks and token refresh post to it) and waits for it. */
    private fun <T> background(block: suspend () -> T): Result<T> {
        val call = CoroutineScope(Dispatchers.IO).async { runCatching { block() } }
        until(timeoutMs = 20_000) { call.isCompleted }
        return runBlocking { call.await() }
    }

    /** The page the Mine page's menu entry [title] starts: the intent that entry sends. */
    private fun fromMinePage(title: String): Intent {
        // The bridge's openMine sends this intent to the signed-in user.
        val mine = Robolectric.buildActivity(DuMateSettingActivity::class.java, Intent(host, DuMateSettingActivity::class.java)).setup().get()
        val menu = laidOut(mine.findViewById<RecyclerView>(R.id.menuRecyclerView), height = 1920, atMost = true)
        menu.children.first { hasText(it, title) }.performClick()
        return shadowOf(mine).nextStartedActivity
    }

    @Test(timeout = 60_000)
    fun aDesktopRunsASessionOverTheSocketAndAnOfflineOneIsRefused() {
        stub.desktop.addDevice("d1|Windows.11", "Office PC")
        stub.desktop.addDevice("d2|Darwin.23", "MacBook", online = false)
        // As the first screen does: the socket keeps the identity of the session it connected in.
        Diagnostics.start()
        signIn()

        val devices = background { WwsBusinessClient.getDevices() }.getOrThrow()
        assertEquals(listOf("Office PC" to true, "MacBook" to false), devices.map { it.deviceName to it.online })
        assertTrue(stub.desktop.received.any { it.get("type").asString == "device.register" })

        val session = background { WwsBusinessClient.createSession("d1|Windows.11", dir = "/Users/cp/work") }.getOrThrow()
        assertTrue(stub.sessions.containsKey(session.id))
        assertEquals(1, stub.desktop.remoteRequests["d1|Windows.11"]?.size)

        val refused = background { WwsBusinessClient.createSession("d2|Darwin.23") }.exceptionOrNull()
        assertEquals(503, (refused as WwsRemoteRequestException).status)

        // 退出登录 on the Mine page ends the socket with the session: signed in again, the phone registers anew under the
        // new identity, whose frames the app takes, and reaches the desktop.
        val mine = Robolectric.buildActivity(DuMateSettingActivity::class.java, Intent(host, DuMateSettingActivity::class.java)).setup().get()
        mine.findViewById<View>(R.id.tvLogout).performClick()
        signIn()
        val again = background { WwsBusinessClient.createSession("d1|Windows.11") }.getOrThrow()
        assertEquals(2, stub.desktop.received.count { it.get("type").asString == "device.register" })
        assertTrue(stub.sessions.containsKey(again.id))
    }

    @Test(timeout = 60_000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun projectConnectEntryGuidesWithoutADesktopAndANewTaskRunsOnTheChosenDesktop() {
        stub.addProject("prj_1", "Trip")
        signIn()
        ProjectDetailActivity.startWithId(host, "prj_1", "Trip", null)
        UBCEventRecorder.clear()
        // Focused, as a shown screen's window is: the capsule that stays on screen reports its exposure.
        val activity = Robolectric.buildActivity(ProjectDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().windowFocusChanged(true).get()
        val fragments = activity.supportFragmentManager
        until("the capsule's exposure report") { UBCEventRecorder.events().any { JSONObject(it.content).optString("value") == "remote_control_button" } }
        // A tap on the page's connect-computer capsule.
        val capsules = activity.window.decorView.allViews.filterIsInstance<CapsulesBarView>().single()
        val connect = capsules.findViewById<View>(R.id.tvConnectComputerTitle).parent as View
        fun openGuide(): DialogFragment {
            connect.performClick()
            until(timeoutMs = 20_000) { fragments.findFragmentByTag("ProjectConnectGuideSheet") != null }
            return (fragments.findFragmentByTag("ProjectConnectGuideSheet") as DialogFragment).also {
                // Focused, as a shown sheet's window is: its activity area, on screen, reports its exposure.
                Shadow.extract<ShadowViewRootImpl>(it.requireDialog().window!!.decorView.parent).callWindowFocusChanged(true)
            }
        }
        fun reports() = UBCEventRecorder.events().count { JSONObject(it.content).optString("value") == "wise_lead_pc_limit_time_benefit_popup" }
        // While the tagline's answer fails the guide's activity area stays gone, past the exposure's delay, and is not
        // reported; with a tagline it shows the banner and is reported once.
        stub.failWith("/activity/taglines", 503, """{"message":"unavailable"}""")
        var guide = openGuide()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(guide.requireView().findViewById<View>(R.id.llActivityArea).isVisible)
        assertEquals(0, reports())
        guide.dismissNow()
        stub.clearFailures()
        stub.growth.taglines["mobile_to_pc"] = "限时福利"
        guide = openGuide()
        until("the banner", timeoutMs = 20_000) { hasText(guide.requireView().findViewById(R.id.llActivityArea), "限时福利") }
        until("the banner's exposure report") { reports() > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, reports())
        guide.dismissNow()

        stub.desktop.addDevice("d1|Windows.11", "Office PC", folders = listOf("/Users/cp/work", "/Users/cp/notes"))
        stub.desktop.addDevice("d2|Darwin.23", "MacBook", online = false)
        stub.desktop.addDevice("m1|Android.14", "Phone")
        connect.performClick()
        until(timeoutMs = 20_000) { fragments.findFragmentByTag("ProjectConnectDeviceSheet") != null }
        val sheet = fragments.findFragmentByTag("ProjectConnectDeviceSheet") as ConnectDeviceSheet
        // The two desktops and the cloud entry; the phone is left out.
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvDeviceList)
        until(timeoutMs = 20_000) { list.adapter?.itemCount == 3 }
        // Choosing the offline desktop explains that instead of opening its workspaces.
        laidOut(list, height = 2000).children.first { hasText(it, "MacBook") }.performClick()
        until(timeoutMs = 20_000) { fragments.findFragmentByTag("ConnectOfflineSheet") != null }
        assertEquals(null, fragments.findFragmentByTag("ConnectWorkspaceSheet"))
        (fragments.findFragmentByTag("ConnectOfflineSheet") as DialogFragment).dismissNow()

        // The online desktop offers the folders it worked in; the chosen one goes with the next task to the chat.
        laidOut(list, height = 2000).children.first { hasText(it, "Office PC") }.performClick()
        until(timeoutMs = 20_000) { fragments.findFragmentByTag("ConnectWorkspaceSheet") != null }
        val folders = (fragments.findFragmentByTag("ConnectWorkspaceSheet") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.rvWorkspaceList)
        until(timeoutMs = 20_000) { folders.adapter?.itemCount == 4 }
        laidOut(folders, height = 2000).children.first { hasText(it, "/Users/cp/work") }.performClick()
        until(timeoutMs = 20_000) { fragments.findFragmentByTag("ProjectConnectDeviceSheet") == null }
        val input = activity.findViewById<View>(R.id.projectInputBar)
        // A slow reply: its end names the session after the task, which then becomes the chat's title.
        stub.eventDelayMs = 500
        input.findViewById<EditText>(R.id.etTaskInput).setText("Tidy the repo")
        input.findViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chat = shadowOf(activity).nextStartedActivity
        // The chat screen started from that intent loads the desktop first, then sends the task to it.
        val screen = Robolectric.buildActivity(DuMateChatActivity::class.java, chat).setup()
        val home = screen.get()
        fun capsule() = home.capsulesBar.findViewById<TextView>(R.id.tvConnectComputerTitle).text.toString()
        until(timeoutMs = 20_000) {
            stub.desktop.received.any { m ->
                m.get("type").asString == "remote.request" && m.getAsJsonObject("target").get("id").asString == "d1|Windows.11" &&
                    m.getAsJsonObject("payload").get("path").asString.endsWith("/prompt_async") && m.toString().contains("Tidy the repo")
            }
        }
        // The desktop's agent took it into the new session, which the desktop created in the chosen folder.
        until(timeoutMs = 20_000) { stub.messages.values.any { it.toString().contains("Tidy the repo") } }
        val session = stub.desktop.sessions.getValue("d1|Windows.11").single()
        assertEquals("/Users/cp/work", stub.sessions.getValue(session)["directory"])
        // The chat's title and its capsule name the desktop and its folder.
        assertTrue(hasText(home.window.decorView, "Office PC · work"))
        assertEquals("Office PC/work", capsule())
        stub.eventDelayMs = 20

        // The page's connect sheet picks a row (and a desktop's folder); the page's task goes to the chat screen.
        fun projectPick(row: String, folder: String?) {
            connect.performClick()
            until(timeoutMs = 20_000) { (fragments.findFragmentByTag("ProjectConnectDeviceSheet") as? ConnectDeviceSheet)?.view?.findViewById<RecyclerView>(R.id.rvDeviceList)?.adapter?.itemCount == 3 }
            laidOut((fragments.findFragmentByTag("ProjectConnectDeviceSheet") as ConnectDeviceSheet).requireView().findViewById<RecyclerView>(R.id.rvDeviceList), height = 2000)
                .children.first { hasText(it, row) }.performClick()
            if (folder == null) return
            until(timeoutMs = 20_000) { (fragments.findFragmentByTag("ConnectWorkspaceSheet") as? DialogFragment)?.view?.findViewById<RecyclerView>(R.id.rvWorkspaceList)?.adapter?.itemCount == 4 }
            laidOut((fragments.findFragmentByTag("ConnectWorkspaceSheet") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.rvWorkspaceList), height = 2000)
                .children.first { hasText(it, folder) }.performClick()
        }
        fun projectSend(task: String) {
            input.findViewById<EditText>(R.id.etTaskInput).setText(task)
            input.findViewById<View>(R.id.ivSend).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            screen.newIntent(shadowOf(activity).nextStartedActivity)
        }

        // With 云端 picked on the page, its next task goes to the cloud.
        projectPick("云端（不连接电脑使用）", null)
        projectSend("Write the README")
        until(timeoutMs = 20_000) { stub.sessions.values.any { it["title"] == "Write the README" } }
        assertEquals(setOf(session), stub.desktop.sessions.getValue("d1|Windows.11"))

        // On the chat's home, its own capsule opens the same sheet and names the choice: the cloud entry takes the next task
        // back to the cloud, a desktop's folder the one after it to that desktop.
        fun newTask() = home.historyDrawerDelegate!!.historyDrawerView.listener!!.onNewChat()
        fun pick(row: String, folder: String?, task: String?) {
            (home.capsulesBar.findViewById<View>(R.id.tvConnectComputerTitle).parent as View).performClick()
            val sheets = home.supportFragmentManager
            until(timeoutMs = 20_000) { (sheets.findFragmentByTag("ConnectDeviceSheet") as? ConnectDeviceSheet)?.view?.findViewById<RecyclerView>(R.id.rvDeviceList)?.adapter?.itemCount == 3 }
            laidOut((sheets.findFragmentByTag("ConnectDeviceSheet") as ConnectDeviceSheet).requireView().findViewById<RecyclerView>(R.id.rvDeviceList), height = 2000)
                .children.first { hasText(it, row) }.performClick()
            if (folder != null) {
                until(timeoutMs = 20_000) { (sheets.findFragmentByTag("ConnectWorkspaceSheet") as? DialogFragment)?.view?.findViewById<RecyclerView>(R.id.rvWorkspaceList)?.adapter?.itemCount == 4 }
                laidOut((sheets.findFragmentByTag("ConnectWorkspaceSheet") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.rvWorkspaceList), height = 2000)
                    .children.first { hasText(it, folder) }.performClick()
            }
            // The chat loads the choice before its next task.
            until(timeoutMs = 20_000) { home.chatViewModel.workspaceState.value.directory == folder }
            assertEquals(if (folder == null) "云端" else "Office PC/notes", capsule())
            if (task == null) return
            send(home, task)
            until(timeoutMs = 20_000) { stub.sessions.values.any { it["title"] == task } }
        }
        newTask()
        pick("Office PC", "/Users/cp/notes", null)
        pick("云端（不连接电脑使用）", null, "Plan a trip")
        assertEquals(setOf(session), stub.desktop.sessions.getValue("d1|Windows.11"))
        newTask()
        pick("Office PC", "/Users/cp/notes", "Sort the notes")
        val notes = stub.desktop.sessions.getValue("d1|Windows.11").single { it != session }
        assertEquals(listOf("/Users/cp/notes", "Sort the notes"), listOf("directory", "title").map { stub.sessions.getValue(notes)[it] })
        // A project's task to a desktop that went offline after it was picked marks the chat's desktop offline.
        projectPick("Office PC", "/Users/cp/work")
        stub.desktop.setOnline("d1|Windows.11", false)
        projectSend("Back up the repo")
        until(timeoutMs = 20_000) { home.chatViewModel.workspaceState.value.isTargetDeviceOffline }
        // The drawer's new task after it reads 云端, starts online and goes to the cloud.
        newTask()
        assertEquals("云端", capsule())
        send(home, "Pack the bags")
        until(timeoutMs = 20_000) { stub.sessions.values.any { it["title"] == "Pack the bags" } }
        assertEquals(setOf(session, notes), stub.desktop.sessions.getValue("d1|Windows.11"))
    }

    @Test(timeout = 60_000)
    fun signingInRegistersThePhoneWhoseHeartbeatRunsEveryMinuteAndAnExpiredSessionIsActivatedAgain() {
        signIn()
        until(timeoutMs = 20_000) { stub.deviceRegistrations.size == 1 && stub.heartbeats.size == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        until(timeoutMs = 20_000) { stub.heartbeats.size == 2 }
        // A redirect instead of the answer: the heartbeat stops and the BCE session is activated again,
        // which registers the phone anew and restarts it.
        stub.expireBceSession = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        until(timeoutMs = 20_000) { stub.deviceRegistrations.size == 2 && stub.heartbeats.size == 3 }
        assertEquals(1, stub.heartbeats.toSet().size)
    }

    @Test(timeout = 60_000)
    fun devicePageListsTheDesktopsOnlyAndFollowsTheirOnlineState() {
        stub.desktop.addDevice("d1|Windows.11", "Office PC")
        stub.desktop.addDevice("d2|Darwin.23", "MacBook")
        stub.desktop.addDevice("m1|Android.14", "Phone")
        signIn()
        val activity = Robolectric.buildActivity(DeviceManagementActivity::class.java, fromMinePage("设备管理")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.single() as DeviceManagementFragment
        val model = ViewModelProvider(fragment)[DeviceManagementViewModel::class.java]
        until(timeoutMs = 20_000) { model.state.value.devices.map { it.deviceName } == listOf("Office PC", "MacBook") }
        assertFalse(model.state.value.isLoading)
        assertTrue(model.state.value.devices.all { it.deviceType == DeviceType.PC && it.online })

        stub.desktop.setOnline("d2|Darwin.23", false)
        until(timeoutMs = 20_000) { !model.state.value.devices.single { it.deviceName == "MacBook" }.online }
        assertTrue(model.state.value.devices.single { it.deviceName == "Office PC" }.online)
    }

    @Test(timeout = 60_000)
    fun devicePageWithoutADesktopShowsNoneThenAddsADesktopThatConnectsButNoPhone() {
        signIn()
        val activity = Robolectric.buildActivity(DeviceManagementActivity::class.java, fromMinePage("设备管理")).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as DeviceManagementFragment
        val model = ViewModelProvider(fragment)[DeviceManagementViewModel::class.java]
        // No desktop is linked: the page asks again (three times, a second apart), then shows none.
        until(timeoutMs = 20_000) { stub.desktop.received.any { it.get("type").asString == "device.query" } }
        until(timeoutMs = 20_000) { !model.state.value.isLoading }
        assertTrue(model.state.value.devices.isEmpty())

        // A phone that comes online is not listed; a desktop is, as online.
        stub.desktop.addDevice("m1|Android.14", "Phone", online = false)
        stub.desktop.setOnline("m1|Android.14", true)
        stub.desktop.addDevice("d1|Windows.11", "Office PC", online = false)
        stub.desktop.setOnline("d1|Windows.11", true)
        until(timeoutMs = 20_000) { model.state.value.devices.isNotEmpty() }
        val desktop = model.state.value.devices.single()
        assertEquals(listOf("Office PC", "在线"), listOf(desktop.deviceName, desktop.subtitle))
        assertTrue(desktop.online && desktop.deviceType == DeviceType.PC)
    }

    @Test(timeout = 30_000)
    fun sandboxPreviewUnpacksItsNoVncPageConnectsWhenThePageIsReadyAndRetriesADroppedConnection() {
        val themed = opener()
        // The preview as the input bar inflates it.
        val preview = DuMateInputView(themed).browserSandboxPreviewView
        var failed = false
        var tapped = false
        preview.onConnectionFailed = { failed = true }
        preview.onTapPreview = { tapped = true }
        val wsUrl = WebsockifyUrlBuilder.buildWebsocketUrl("https://sandbox.example:8443/vnc.html?token=t")!!
        preview.connect(wsUrl, "secret")
        assertEquals(themed.getString(R.string.dumate_browser_sandbox_preview_loading),
            preview.findViewById<TextView>(R.id.browser_sandbox_preview_status).text.toString())

        // The bundled noVNC is unpacked beside its page, which the WebView then loads from the asset host.
        val web = preview.allViews.filterIsInstance<WebView>().single()
        val page = "https://appassets.androidplatform.net/assets/vnc-preview/novnc_index.html"
        until(timeoutMs = 20_000) { shadowOf(web).lastLoadedUrl == page }
        val dir = VncResourceManager.getResourceDir(app)
        assertTrue(File(dir, "novnc_index.html").exists() && File(dir, "novnc/core/rfb.js").exists())
        assertTrue(VncResourceManager.ensureResources(app))
        val client = shadowOf(web).webViewClient
        fun serve(url: String) = client.shouldInterceptRequest(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })!!
        assertEquals("text/javascript", serve("https://appassets.androidplatform.net/assets/vnc-preview/novnc/core/rfb.js").mimeType)
        assertEquals(404, serve("https://appassets.androidplatform.net/assets/vnc-preview/../shared_prefs/x.xml").statusCode)

        // What the page's script reports through its bridge: ready, then the socket's progress.
        val bridge = shadowOf(web).getJavascriptInterface("DumateVncBridge")
        val onStatus = bridge.javaClass.getMethod("onStatus", String::class.java).apply { isAccessible = true }
        fun page(json: String) = onStatus.invoke(bridge, json)
        page("""{"status":"ready"}""")
        until(timeoutMs = 20_000) { shadowOf(web).lastEvaluatedJavascript?.contains("connectVNC") == true }
        val command = shadowOf(web).lastEvaluatedJavascript
        assertTrue(command, command.contains(wsUrl.replace("/", "\\/")) && command.contains("\"password\":\"secret\""))
        page("""{"status":"connected"}""")
        shadowOf(Looper.getMainLooper()).idle()
        preview.performClick()
        assertTrue(tapped)

        // A dropped connection is sent again a second later, three times; the owner hears of the fourth drop.
        repeat(3) {
            page("""{"status":"failed","reason":"connection_lost"}""")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            assertFalse(failed)
        }
        page("""{"status":"failed","reason":"connection_lost"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed)

        assertEquals("ws://sandbox.example/websockify", WebsockifyUrlBuilder.buildWebsocketUrl(" http://sandbox.example/a/b "))
        assertNull(WebsockifyUrlBuilder.buildWebsocketUrl("   "))
        assertNull(WebsockifyUrlBuilder.buildWebsocketUrl("sandbox without scheme"))
    }

    @Test(timeout = 30_000)
    fun sandboxPreviewSwitchedToAnotherSandboxWhileItsPageIsPreparedStillLoadsThePage() {
        val preview = DuMateInputView(opener()).browserSandboxPreviewView
        preview.connect(WebsockifyUrlBuilder.buildWebsocketUrl("https://one.example/vnc.html")!!, null)
        preview.connect(WebsockifyUrlBuilder.buildWebsocketUrl("https://two.example/vnc.html")!!, null)
        val web = preview.allViews.filterIsInstance<WebView>().single()
        until(timeoutMs = 20_000) { shadowOf(web).lastLoadedUrl == "https://appassets.androidplatform.net/assets/vnc-preview/novnc_index.html" }
    }

    @Test(timeout = 60_000)
    fun cloudBrowserSettingReadsTheBackendTogglesItClearsDataAndRevertsAFailedChange() {
        signIn()
        val activity = Robolectric.buildActivity(DumateCloudBrowserActivity::class.java, fromMinePage("云浏览器")).setup().get()
        val model = ViewModelProvider(activity)[CloudBrowserSettingsViewModel::class.java]
        until(timeoutMs = 20_000) { !model.uiState.value.isLoadingSetting && !model.uiState.value.keepLoginEnabled }

        model.handleIntent(UiAction.Toggle)
        until(timeoutMs = 20_000) { stub.browserPersist && !model.uiState.value.isKeepLoginUpdating }
        assertTrue(model.uiState.value.keepLoginEnabled)
        // Turning it off also clears the browser's data.
        model.handleIntent(UiAction.Toggle)
        until(timeoutMs = 20_000) { !stub.browserPersist && stub.browserDataClears.get() == 1 && !model.uiState.value.isClearingBrowserData }
        assertFalse(model.uiState.value.keepLoginEnabled)
        model.handleIntent(UiAction.ClearCache)
        until(timeoutMs = 20_000) { stub.browserDataClears.get() == 2 && !model.uiState.value.isClearingBrowserData }

        stub.failWith("/browser/data-setting/update", 500, """{"message":"down"}""")
        model.handleIntent(UiAction.Toggle)
        until(timeoutMs = 20_000) { !model.uiState.value.isKeepLoginUpdating }
        assertFalse(model.uiState.value.keepLoginEnabled)
        assertFalse(stub.browserPersist)
        until(timeoutMs = 20_000) { ShadowToast.getTextOfLatestToast() == "设置失败，请稍后重试" }
    }
}
