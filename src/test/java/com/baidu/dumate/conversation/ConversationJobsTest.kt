package com.baidu.dumate.conversation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.conversation.data.SessionStatus
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.question.presentation.QuestionBottomSheet
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.PermissionRequest
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.dumate.stub.server.askQuestions
import com.baidu.sapi2.PassportSDK
import com.baidu.sapi2.SapiAccount
import device.ClickThrottle
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacyState
import java.time.Duration

/**
 * J08 / J17 / J18: the conversation core on the chat screen the launcher opens, signed in through its own login
 * guide, against the backend stand-in (its agent asks questions, permissions and keeps the todo list).
 */
@RunWith(RobolectricTestRunner::class)
class ConversationJobsTest {

    private lateinit var stub: BackendStub
    private lateinit var chat: DuMateChatActivity
    private lateinit var vm: ChatViewModel

    @Before
    fun setUp() {
        // A fresh install that has agreed to the privacy terms: the store keeps its files across tests.
        SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
        LoginManager.logoutSilently()
        // The login button's tap throttle keeps its last tap (on another test's clock) across tests.
        ClickThrottle::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        stub = BackendStub().start()
        Hosts.origin = stub.origin
        PrivacyState.acceptPrivacy()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        chat = Robolectric.buildActivity(DuMateChatActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().get()
        vm = ViewModelProvider(chat)[ChatViewModel::class.java]
        send("plan a trip to Hangzhou")
        signInIfAsked()
        idleUntil("the first reply") { shows("You said: plan a trip to Hangzhou") }
    }

    @After
    fun tearDown() {
        LoginManager.logoutSilently()
        Hosts.origin = null
        stub.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shows(text: String) = texts(chat.window.decorView).any { it.contains(text) }

    /** Types into the screen's input view and taps its send button. */
    private fun send(text: String) {
        chat.findViewById<EditText>(R.id.etTaskInput).apply { requestFocus(); performClick(); setText(text) }
        shadowOf(Looper.getMainLooper()).idle()
        chat.findViewById<View>(R.id.ivSend).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** A signed-out send opens the login guide: the agreement ticked, web login on the sign-in stand-in. */
    private fun signInIfAsked() {
        val intent = shadowOf(chat).nextStartedActivity ?: return
        assertEquals(DuMateLoginGuideActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(DuMateLoginGuideActivity::class.java, intent).setup()
        val guide = controller.get()
        guide.findViewById<View>(R.id.agree_checkbox).performClick()
        guide.findViewById<View>(R.id.login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        PassportSDK.getInstance().completeWebLogin(SapiAccount().apply {
            uid = "10001"; bduss = "conversation-bduss"; displayname = "Chat User"; username = "chat_user"
        })
        idleUntil("the login guide to close") { guide.isFinishing }
        controller.pause().stop().destroy()
    }

    private val sessionId: String get() = vm.sessionState.value.session?.id ?: vm.workspaceState.value.activeSessionId!!

    @Test
    fun secondMessageStreamsIntoTheSameSessionAndAFailedSendCanBeRetried() {
        send("and book a hotel")
        idleUntil("the second reply") { shows("You said: and book a hotel") }
        // Both turns are in the chat list (the first may have scrolled out of the window).
        assertEquals(4, vm.timelineItems.value.size)
        assertEquals(listOf("user", "assistant", "user", "assistant"),
            stub.messages.getValue(sessionId).map { (it["info"] as Map<*, *>)["role"] })

        // The backend refuses the next prompt: the session shows the send as failed.
        stub.failWith("/session/$sessionId/prompt_async", 500, "{\"message\":\"busy\"}")
        send("and a train back")
        idleUntil("the failed send") { vm.sessionState.value.status == SessionStatus.ERROR }
        assertEquals(4, stub.messages.getValue(sessionId).size)

        // Sent again once the backend answers.
        stub.clearFailures()
        send("and a train back")
        idleUntil("the retried reply") { shows("You said: and a train back") }
    }

    @Test
    fun theStopButtonEndsTheRunningTurn() {
        stub.eventDelayMs = 200
        send("list ten museums in Hangzhou with their opening hours")
        // While the turn runs the send button is the stop button.
        val button = chat.findViewById<View>(R.id.ivSend)
        idleUntil("the running turn") { vm.sessionState.value.isBusy && button.isShown }
        button.performClick()
        idleUntil("the stopped turn") { !vm.sessionState.value.isBusy }
        val reply = stub.messages.getValue(sessionId).last()["info"] as Map<*, *>
        assertEquals("MessageAbortedError", (reply["error"] as Map<*, *>)["name"])
    }

    @Test
    fun questionsAndPermissionsOfTheRunningTaskAreAnswered() = runBlocking {
        val id = sessionId
        val asked = GlobalScope.async(start = CoroutineStart.UNDISPATCHED) { vm.opencodeEvents.first() }
        val questionId = stub.askQuestion(id, "Which city?", listOf("Hangzhou", "Suzhou"))
        idleUntil("the question") { asked.isCompleted && vm.sessionState.value.pendingQuestions.isNotEmpty() }
        val question: OpencodeEvent.QuestionAsked = asked.await()
        assertEquals(questionId, question.requestID)
        assertEquals(id, question.sessionID)

        assertTrue(vm.submitAnswers(id, questionId, listOf(listOf("Suzhou"))).isSuccess)
        idleUntil("the answered question to leave") { vm.sessionState.value.pendingQuestions.isEmpty() }
        assertTrue(stub.questions.isEmpty())
        // A question already answered is refused by the backend: the error comes back to the sheet.
        assertTrue(vm.submitAnswers(id, questionId, listOf(listOf("Suzhou"))).isFailure)

        val permissionId = stub.askPermission(id, "Edit trip.md")
        idleUntil("the permission") { vm.sessionState.value.pendingPermissions.any { it.id == permissionId } }
        vm.replyPermission(permissionId, PermissionRequest.Reply.ONCE)
        idleUntil("the granted permission to leave") { vm.sessionState.value.pendingPermissions.isEmpty() }
        assertTrue(stub.permissions.isEmpty())

        // A second permission of the task is denied.
        val denied = stub.askPermission(id, "Delete old-trip.md")
        idleUntil("the second permission") { vm.sessionState.value.pendingPermissions.any { it.id == denied } }
        vm.replyPermission(denied, PermissionRequest.Reply.REJECT)
        idleUntil("the denied permission to leave") { vm.sessionState.value.pendingPermissions.isEmpty() }
        assertEquals("reject", stub.permissionReplies[denied])
    }

    @Test
    fun questionSheetOnTheChatScreenSendsSingleMultipleAndCustomAnswers() {
        val id = stub.askQuestions(sessionId, listOf(
            mapOf("question" to "Which city?", "header" to "City", "options" to listOf("Hangzhou", "Suzhou"), "custom" to false),
            mapOf("question" to "What to see?", "header" to "Sights", "options" to listOf("Museums", "Parks"), "multiple" to true),
        ))
        val sheet = { chat.supportFragmentManager.findFragmentByTag("question") as? QuestionBottomSheet }
        idleUntil("the question sheet") { sheet()?.view?.isShown == true }
        fun options() = sheet()!!.requireView().findViewById<LinearLayout>(R.id.question_options)
        // A single choice moves on by itself; the second question takes an option and a typed answer.
        options().getChildAt(1).performClick()
        idleUntil("the second question") { sheet()!!.requireView().findViewById<View>(R.id.question_custom).isShown }
        options().getChildAt(0).performClick()
        sheet()!!.requireView().findViewById<View>(R.id.question_custom).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val custom = ShadowDialog.getLatestDialog()
        custom.findViewById<EditText>(R.id.question_custom_input).setText("Tea farms")
        custom.findViewById<View>(R.id.question_custom_confirm).performClick()
        sheet()!!.requireView().findViewById<View>(R.id.question_next).performClick()
        idleUntil("the answered question") { stub.questionReplies.containsKey(id) }
        assertEquals(listOf(listOf("Suzhou"), listOf("Museums", "Tea farms")), stub.questionReplies[id])
        idleUntil("the sheet to close") { sheet() == null }
    }

    @Test
    fun todoListOfTheRunningTaskShowsAboveTheInput() {
        stub.setTodos(sessionId, listOf(
            mapOf("id" to "1", "content" to "Find flights", "status" to "completed"),
            mapOf("id" to "2", "content" to "Compare hotels", "status" to "in_progress"),
        ))
        idleUntil("the todo list") { vm.sessionState.value.todos.size == 2 }
        idleUntil("the progress counter") {
            chat.findViewById<TextView>(R.id.task_progress_counter)?.let { it.isShown && it.text.toString() == "1/2" } == true
        }
    }
}
