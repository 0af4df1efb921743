/*
 * Drives the app end to end under Robolectric against the BackendStandIn rule. Each test opens
 * screens through shared test helpers and acts as the user, the system or the push channel. It
 * then waits with until for what the stub records (permission replies, log-store records, exported
 * spans, stream headers) or for what the shadows capture (started activities, dialogs, toasts, the
 * clipboard). setUp resets the stored privacy agreement and push environment, then agrees again;
 * tearDown clears debug headers and signs out. Several tests read log-store records by unpacking
 * the message JSON nested in each record's first logRecord.
 */
package com.baidu.dumate

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.allViews
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.network.diagnostics.NetworkErrorReporter
import app.push.PushHelper
import app.report.ErrorReporter
import com.baidu.dumate.conversation.ChatMode
import com.baidu.dumate.conversation.data.WorkspaceStore
import com.baidu.dumate.conversation.ui.ChatViewModel
import chat.ChatModeStore
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.debug.DuMateDebugActivity
import com.baidu.dumate.conversation.delegate.H5ChatDelegate
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.otel.OtelTracing
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.ExportedSpan
import com.baidu.dumate.stub.server.blsRecords
import com.baidu.dumate.stub.server.exportedSpans
import com.baidu.dumate.stub.server.traceSwitch
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.account
import com.baidu.dumate.testsupport.app
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.hostCreatesProviders
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.opener
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.until
import com.baidu.android.pushservice.PushMessageReceiver as PushChannel
import com.baidu.ubc.UBCEventRecorder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState
import telemetry2.OTelBootstrap
import java.net.ConnectException
import java.time.Duration

/**
 * What enters the app from outside (dumate:// links, push notifications),
 * the device location for a task, the error reports with their network diagnostics, and the debug screens, against
 * the backend stand-in and the push and location stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class EntryAndToolsJobsTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        // The store keeps its files across tests: an agreement given, the push environment as shipped.
        SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
        // push_debug_mode is reset to false, so the debug-menu test starts from the shipped
        // environment even after an earlier test switched it.
        SharedPrefsStore.getInstance().put(null, "push_debug_mode", false)
        // The stored agreement was deleted just above, so every test begins with an agreement
        // freshly given.
        PrivacyState.acceptPrivacy()
    }

    @After
    fun tearDown() {
        RequestHeaders.clearCustomHeaders()
        LoginManager.logoutSilently()
    }

    @Test
    fun loginLinkOpensItsTrustedCallbackWithTheUsersIdAndDropsAnUntrustedOne() {
        signIn()
        fun openLink(callback: String) {
            // Each link is resolved to the activity the manifest declares for it and launched with
            // that explicit class, the way a browser tap would reach it.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("dumate://login/open?callback=" + Uri.encode(callback)))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
            val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
            launchChat(link.setClassName(target.packageName, target.name))
        }
        // A callback outside the app's own hosts is not opened; the next link's is, with the user's id.
        openLink("https://elsewhere.example/points")
        // The stale userId in this callback must be replaced by the signed-in user's uid, not
        // kept.
        openLink("https://assistant.example/points?from=link&userId=stale")
        val pages = mutableListOf<String>()
        fun collect() = generateSequence { shadowOf(app).nextStartedActivity }
            .filter { it.action == Intent.ACTION_VIEW && it.data?.scheme == "https" }.forEach { pages += it.dataString!! }
        until("the callback page", 15_000) { collect(); pages.isNotEmpty() }
        // After the first page shows up, 300 ms more of main-looper time and a second drain
        // confirm that no page for the first link was opened late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        collect()
        assertEquals(listOf("https://assistant.example/points?from=link&userId=" + account().uid), pages)
    }

    @Test
    fun aLinkCopiedBetweenHashMarksOpensOnTheNextFocusAndLinkEntriesAreReportedToUbc() {
        UBCEventRecorder.clear()
        // Each recorded UBC event's content is JSON; this keeps the events whose value field
        // matches.
        fun ubc(value: String) = UBCEventRecorder.events().map { JSONObject(it.content) }.filter { it.optString("value") == value }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val id = createSession("Trip plan")
        // Between the marks stands no dumate:// link: the clipboard is left as it is and nothing opens.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "see #https://elsewhere.example/x#"))
        // Focus is given explicitly because the clipboard is read when a screen gains window
        // focus.
        val first = launchChat().apply { windowFocusChanged(true) }.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(first).nextStartedActivity)
        assertEquals("see #https://elsewhere.example/x#", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The copied task link opens its session once a screen has focus, and the clipboard is emptied.
        val extra = Uri.encode("{\"share_id\":\"s9\"}")
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Open my task #dumate://chat/open?sessionId=$id&logExtra=$extra#"))
        val chat = launchChat().apply { windowFocusChanged(true) }.get()
        val reopen = shadowOf(chat).nextStartedActivity
        // The reopen is an explicit start of the chat activity carrying the session id as an
        // extra.
        assertEquals(DuMateChatActivity::class.java.name to id, reopen.component!!.className to reopen.getStringExtra("sessionId"))
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Reported as a clipboard click with the link's log fields, not as an entry into the app.
        until("the clipboard click report", 15_000) { ubc("password").isNotEmpty() }
        assertEquals("s9", ubc("password").single().getJSONObject("ext").getString("share_id"))
        assertTrue(ubc("user_enter_app").none { it.getJSONObject("ext").optString("open_type") == "clip" })

        // A link the host opens is reported as the user's entry, under the source it names.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("dumate://chat/open?sessionId=$id&source=weekly_mail"))
            .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        launchChat(link.setClassName(target.packageName, target.name))
        // The link's source parameter, weekly_mail, becomes the entry report's open_type.
        until("the entry report", 15_000) { ubc("user_enter_app").any { it.getJSONObject("ext").optString("open_type") == "weekly_mail" } }
    }

    @Test
    fun tappedPushNotificationOpensItsLinkOrElseTheApp() {
        /** The push channel hands the app's receiver a notification that arrives and is tapped. */
        fun push(custom: String) {
            // Each payload is delivered as arrived, then as clicked, and deliver must accept both.
            for (action in listOf(PushChannel.ACTION_NOTIFICATION_ARRIVED, PushChannel.ACTION_NOTIFICATION_CLICKED)) {
                assertTrue(PushChannel.deliver(app, action, "Task done", "Your trip plan is ready", custom))
            }
            // Idling the main looper lets the activity start from the click run before the test
            // reads it.
            shadowOf(Looper.getMainLooper()).idle()
        }
        push("{\"scheme\":\"dumate://chat/open?sessionId=ses_1\"}")
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "dumate://chat/open?sessionId=ses_1", link.action to link.dataString)
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        assertTrue(link.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(DuMateChatActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // A tap starts only the link; the launch page is not opened as well.
        assertNull(shadowOf(app).nextStartedActivity)

        // Unreadable custom content opens the app's launch page.
        push("{broken")
        val launch = shadowOf(app).nextStartedActivity
        // The fallback is matched by component against the package's own launch intent.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, launch.component)
    }

    /** The chat screen, signed in, whose first turn asks for something near the user: the screen and its session. */
    private fun locationTask(): Pair<DuMateChatActivity, String> {
        // The chat screen is already open when the user signs in.
        val chat = launchChat().get()
        signIn()
        chat.inputView.setText("find a cafe near me")
        chat.inputView.findViewById<View>(R.id.ivSend).performClick()
        val session = { ViewModelProvider(chat)[ChatViewModel::class.java].workspaceState.value.activeSessionId }
        // The first turn counts as done once the stub holds at least two messages for the active
        // session.
        until("the first turn", 15_000) { (session()?.let { stub.messages[it]?.size } ?: 0) >= 2 }
        // The agent's asks reach the app on its event stream once connected (the stand-in records a stream's headers before it
        // streams to it).
        val workspace = ViewModelProvider(chat)[ChatViewModel::class.java].workspaceState
        until("the event stream", 15_000) { workspace.value.connectionStatus == WorkspaceStore.ConnectionStatus.CONNECTED }
        return chat to session()!!
    }

    @Test
    fun theAgentsLocationAskIsAnsweredWithTheDeviceFixAndRefusedWithoutOne() {
        // The permissions are granted up front, so the ask goes straight to the location lookup
        // with no system dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val (chat, session) = locationTask()

        // No fix yet: the agent's get_location ask is refused at once, not at the timeout.
        val refused = stub.askPermission(session, "Get location", "get_location")
        until("the refused location", 15_000) { stub.permissionReplies.containsKey(refused) }
        // reject is the reply the stub records for a refusal; a reply with a fix is recorded as
        // once.
        assertEquals("reject", stub.permissionReplies[refused])

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        // The simulated fix is stamped with the current wall-clock and elapsed-realtime times; its
        // 30.27 and 120.15 are what the reply's data must carry.
        shadowOf(lm).simulateLocation(Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = 30.27; longitude = 120.15; accuracy = 12f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val granted = stub.askPermission(session, "Get location", "get_location")
        until("the location", 15_000) { stub.permissionReplies.containsKey(granted) }
        // The coordinates travel in the data attached to the once reply.
        assertEquals("once", stub.permissionReplies[granted])
        val data = stub.permissionData.getValue(granted)
        assertEquals(30.27 to 120.15, data.get("latitude").asDouble to data.get("longitude").asDouble)
    }

    @Test
    fun aDeniedLocationPermissionExplainsItselfAndTheAgentsAskIsRefused() {
        // No permissions are granted here, so the location ask makes the app request them from the
        // system.
        val (chat, session) = locationTask()

        // The app asks the system for the location permissions; the user denies them.
        val ask = stub.askPermission(session, "Get location", "get_location")
        until("the permission request", 15_000) { shadowOf(chat).lastRequestedPermission != null }
        val request = shadowOf(chat).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toSet())
        // The denial is delivered by calling onRequestPermissionsResult directly, with DENIED for
        // each requested permission.
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        // The app explains why it needs the location; the user keeps it off.
        until("the explanation", 15_000) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_permission_cancel) != null }
        val explanation = ShadowDialog.getLatestDialog()
        // The title is matched on a fixed pair of characters rather than on its full text.
        assertTrue(explanation.findViewById<TextView>(R.id.tv_permission_title).text.contains("\u5b9a\u4f4d"))
        // While the explanation is open the ask stays unanswered; it is answered after cancel is
        // tapped.
        assertFalse(stub.permissionReplies.containsKey(ask))
        explanation.findViewById<View>(R.id.btn_permission_cancel).performClick()
        until("the refused location", 15_000) { stub.permissionReplies.containsKey(ask) }
        assertEquals("reject", stub.permissionReplies[ask])
        assertFalse(explanation.isShowing)
    }

    @Test
    fun errorReportsCarryNetworkDiagnosticsRedactedToTheLogStore() {
        // The connectivity probe (its target answers through the origin setting) starts when the app comes to the
        // foreground, once the host has created the startup provider.
        hostCreatesProviders()
        opener()
        // Unpacks each error-report record: the body's first logRecord holds its message as a JSON
        // string, which is parsed again here.
        fun messages() = stub.blsRecords.filter { it.first == "dumate-app-error-report" }.map { (_, body) ->
            val record = JsonParser.parseString(body).asJsonObject.getAsJsonArray("logRecords")[0].asJsonObject
            JsonParser.parseString(record.get("message").asString).asJsonObject
        }
        fun extra(m: JsonObject) = m.getAsJsonObject("err_extra_data")
        // Waits for the probe to run: probe_checked_at stays 0 until the first check, so the
        // report below carries a real online result.
        until("the first probe", 15_000) {
            NetworkErrorReporter.collectNetworkInfo(app, "cloudservice.dispatch")["network_status"]
                .let { (it as? Map<*, *>)?.get("probe_checked_at") != 0L }
        }

        // The bduss extra may reach the log store only as [REDACTED], while sessionId goes through
        // as a plain extra.
        ErrorReporter.reportException(app, "cloudservice.dispatch", "/session/prompt_async", "timeout",
            IllegalStateException("stalled"), mapOf("bduss" to "secret-bduss", "sessionId" to "ses_1"))
        // A connection error counts as network noise and is not reported; a type outside the network list goes
        // without diagnostics.
        ErrorReporter.reportException(app, "cloudservice.dispatch", "/session/list", "down", ConnectException("refused"))
        ErrorReporter.reportWithExtras(app, "app.render", "markdown", "bad table")
        until("the reports", 15_000) { messages().size == 2 }

        // Three calls give two reports, since the ConnectException one is dropped; the
        // destructuring relies on dispatch arriving before render.
        val (dispatch, render) = messages()
        assertEquals("cloudservice.dispatch", dispatch.get("err_type").asString)
        val status = extra(dispatch).getAsJsonObject("network_status")
        assertTrue(status.get("probe_online").asBoolean)
        assertEquals("[REDACTED]", extra(dispatch).get("bduss").asString)
        assertEquals("IllegalStateException", extra(dispatch).get("exceptionClass").asString)
        assertFalse(stub.blsRecords.any { it.second.contains("secret-bduss") })
        assertEquals("app.render", render.get("err_type").asString)
        assertFalse(extra(render).has("network_status"))
    }

    @Test
    fun theChatScreensFirstReadyIsReportedOnceAsTheStartupCost() {
        // The same unpacking as for the error reports, applied to the analytics stream and kept to
        // app.startup records.
        fun startups() = stub.blsRecords.filter { it.first == "dumate-app-ana-report" }.map { (_, body) ->
            val record = JsonParser.parseString(body).asJsonObject.getAsJsonArray("logRecords")[0].asJsonObject
            JsonParser.parseString(record.get("message").asString).asJsonObject
        }.filter { it.get("type").asString == "app.startup" }
        launchChat()
        until("the startup report", 15_000) { startups().isNotEmpty() }
        // Only the subtype and a non-negative total are checked, since the measured time varies
        // from run to run.
        assertEquals("ui_ready_cost", startups().single().get("subtype").asString)
        assertTrue(startups().single().getAsJsonObject("data").get("total").asDouble >= 0.0)

        // The launch is timed once: another chat screen of the same run reports nothing.
        launchChat()
        // Both main-looper time and real time are advanced, so a report sent from another thread
        // would have arrived; one record means the second launch added none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(300)
        assertEquals(1, startups().size)
    }

    @Test
    fun chatTurnsAreTracedToTheStandInOnceTheBackendTurnsTracingOnAndAFailedSendIsMarked() {
        // traceSwitch makes the stub's feature switches report tracing as on.
        stub.traceSwitch = true
        // WebView mode gives the H5ChatDelegate that the cast below needs; finally puts native
        // mode back and turns tracing off for later tests.
        ChatModeStore.chatMode = ChatMode.WEBVIEW
        val chat = launchChat().get()
        try {
            // Signing in brings the feature switches, which turn tracing on towards the stand-in's trace gateway.
            signIn()
            until("tracing", 15_000) { OtelTracing.isActive() }

            fun send(text: String) {
                chat.inputView.setText(text)
                chat.inputView.findViewById<View>(R.id.ivSend).performClick()
            }
            send("plan a trip")
            val delegate = chat.activeDelegate as H5ChatDelegate
            until("the first turn", 15_000) { (delegate.sessionId?.let { stub.messages[it]?.size } ?: 0) >= 2 }
            // The backend refuses the next prompt: the turn's span carries the error.
            stub.failWith("/session/${delegate.sessionId}/prompt_async", 500, "{\"message\":\"busy\"}")
            send("and a hotel")
            until("the refused send", 15_000) { ShadowToast.getTextOfLatestToast()?.toString() == app.getString(R.string.session_send_prompt_error) }

            // Waiting for two turn spans allows for export delay before they are compared in
            // order.
            until("the exported turns", 15_000) { stub.exportedSpans.count { it.name == "ui.chat.turn" } == 2 }
            // The second value is 0 for the completed first turn and 2 for the refused one,
            // matching OpenTelemetry's unset and error status codes.
            assertEquals(listOf(ExportedSpan("ui.chat.turn", 0), ExportedSpan("ui.chat.turn", 2)),
                stub.exportedSpans.filter { it.name == "ui.chat.turn" })
        } finally {
            OTelBootstrap.setTracingEnabled(false)
            ChatModeStore.chatMode = ChatMode.NATIVE
        }
    }

    @Test
    fun debugMenuSwitchesThePushEnvironment() {
        val debug = Robolectric.buildActivity(DuMateDebugActivity::class.java, Intent(app, DuMateDebugActivity::class.java)).setup().get()
        // The debug screen's content is one RecyclerView; row finds a bound child by its title
        // text, so only rows currently laid out are searched.
        val list = debug.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        fun row(title: String): View? = (0 until list.childCount).map(list::getChildAt)
            .firstOrNull { it.findViewById<TextView>(android.R.id.text1)?.text?.toString() == title }
        val pushRow = "\u5207\u6362 Push \u73af\u5883"
        until("the debug list", 15_000) { row(pushRow) != null }
        assertFalse(PushHelper.isDebugMode)

        row(pushRow)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picking the first item of the environment dialog switches push to debug, and the row's
        // subtitle then shows it.
        dialog.listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(PushHelper.isDebugMode)
        assertTrue(row(pushRow)!!.findViewById<TextView>(android.R.id.text2).text.toString().contains("Debug"))
    }

    @Test
    fun aDispatchHeaderAddedInTheDebugMenuGoesWithTheEventStreamAndAnEmptyKeyIsRefused() {
        val debug = Robolectric.buildActivity(DuMateDebugActivity::class.java, Intent(app, DuMateDebugActivity::class.java)).setup().get()
        // laidOut measures the list at most 20000 px tall, so every row is bound as a child and
        // the tools row can be found.
        val list = laidOut(debug.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView, height = 20_000, atMost = true)
        val tools = (0 until list.childCount).map(list::getChildAt)
            .single { it.findViewById<TextView>(android.R.id.text1)?.text?.toString() == "\u5de5\u5177\u4e0e\u81ea\u6d4b" }
        /** Opens the header dialog from the tools panel, then its add form, and saves [key] = [value]. */
        fun addHeader(key: String, value: String) {
            tools.performClick()
            val panel = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.debugPanelRows)
            (0 until panel.childCount).map(panel::getChildAt)
                .single { it.findViewById<TextView>(R.id.debugItemTitle).text.toString() == "Dispatch \u81ea\u5b9a\u4e49 Header" }
                .performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val form = ShadowDialog.getLatestDialog() as AlertDialog
            val (keyInput, valueInput) = form.window!!.decorView.allViews.filterIsInstance<EditText>().toList()
            keyInput.setText(key)
            valueInput.setText(value)
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // A header without a name is refused.
        addHeader("  ", "canary")
        // A key of only spaces counts as empty and is refused with a toast.
        assertEquals("Key \u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast())
        addHeader("X-Debug-Flag", "canary")

        // The chat's event stream carries it to the dispatch service.
        launchChat()
        signIn()
        // Added before sign-in, the header is still sent on the event stream opened after it.
        until("the event stream with the header", 15_000) { stub.eventHeaders["X-debug-flag"] == "canary" }
    }

    @Test
    fun debugMenuCopiesTheAccountIdOnlyForASignedInUser() {
        val debug = Robolectric.buildActivity(DuMateDebugActivity::class.java, Intent(app, DuMateDebugActivity::class.java)).setup().get()
        val list = laidOut(debug.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView, height = 20_000, atMost = true)
        val tools = (0 until list.childCount).map(list::getChildAt)
            .single { it.findViewById<TextView>(android.R.id.text1)?.text?.toString() == "\u5de5\u5177\u4e0e\u81ea\u6d4b" }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // The clipboard is cleared first, so hasPrimaryClip shows whether the signed-out tap
        // copied anything.
        clipboard.clearPrimaryClip()
        /** Opens the tools panel and taps its account-id row. */
        fun copyAccountId() {
            tools.performClick()
            val panel = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.debugPanelRows)
            (0 until panel.childCount).map(panel::getChildAt)
                .single { it.findViewById<TextView>(R.id.debugItemTitle).text.toString() == "\u83b7\u53d6 BceAccountID" }
                .performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Signed out there is no id: the menu says so and copies nothing.
        copyAccountId()
        val notYet = ShadowDialog.getLatestDialog() as AlertDialog
        // Signed out, the tap opens a message naming BceAccountID instead of copying; it is
        // dismissed so the next panel dialog is the latest one.
        assertTrue(notYet.findViewById<TextView>(android.R.id.message)!!.text.contains("BceAccountID"))
        assertFalse(clipboard.hasPrimaryClip())
        notYet.dismiss()

        signIn()
        copyAccountId()
        assertTrue(LoginManager.getBceAccountId()!!.isNotEmpty())
        // After sign-in the copied text is exactly the non-empty account id LoginManager holds.
        assertEquals(LoginManager.getBceAccountId(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
