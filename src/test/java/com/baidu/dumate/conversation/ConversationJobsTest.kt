package com.baidu.dumate.conversation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.conversation.data.SessionStatus
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.question.presentation.QuestionBottomSheet
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.PermissionRequest
import com.baidu.dumate.stub.server.askQuestions
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.inWindow
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.openFromDrawer
import com.baidu.dumate.testsupport.send
import com.baidu.dumate.testsupport.signedOutInstall
import com.baidu.dumate.testsupport.signInAtGuide
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.until
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The conversation core on the chat screen the launcher opens, signed in through its own login
 * guide, against the backend stand-in (its agent asks questions, permissions and keeps the todo list).
 */
@RunWith(RobolectricTestRunner::class)
class ConversationJobsTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub
    private lateinit var chat: DuMateChatActivity
    private lateinit var vm: ChatViewModel

    @Before
    fun setUp() {
        signedOutInstall()
        chat = launchChat().get()
        vm = ViewModelProvider(chat)[ChatViewModel::class.java]
        ask("plan a trip to Hangzhou")
        // A signed-out send opens the login guide.
        if (shadowOf(chat).peekNextStartedActivity() != null) signInAtGuide(chat)
        // The turn ends after its text: until then the send button is the stop button.
        until("the first reply", 15_000) { shows("You said: plan a trip to Hangzhou") && !vm.sessionState.value.isBusy }
    }

    @After
    fun tearDown() {
        LoginManager.logoutSilently()
    }

    private fun shows(text: String) = texts(chat.window.decorView).any { it.contains(text) }

    /** Types into the screen's input view, taps its send button and lets the screen act on it. */
    private fun ask(text: String) {
        send(chat, text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private val sessionId: String get() = vm.sessionState.value.session?.id ?: vm.workspaceState.value.activeSessionId!!

    /** The chat's title, above the chat in the drawer's main content. */
    private val title get() = (chat.findViewById<ViewGroup>(R.id.drawerMainContent).getChildAt(0) as ViewGroup).getChildAt(0) as TextView

    @Test
    fun secondMessageStreamsIntoTheSameSessionAndAFailedSendCanBeRetried() {
        ask("and book a hotel")
        until("the second reply", 15_000) { shows("You said: and book a hotel") && !vm.sessionState.value.isBusy }
        // Both turns are in the chat list (the first may have scrolled out of the window).
        assertEquals(4, vm.timelineItems.value.size)
        assertEquals(listOf("user", "assistant", "user", "assistant"),
            stub.messages.getValue(sessionId).map { (it["info"] as Map<*, *>)["role"] })

        // The backend refuses the next prompt: the session shows the send as failed.
        stub.failWith("/session/$sessionId/prompt_async", 500, "{\"message\":\"busy\"}")
        ask("and a train back")
        until("the failed send", 15_000) { vm.sessionState.value.status == SessionStatus.ERROR }
        assertEquals(4, stub.messages.getValue(sessionId).size)

        // Sent again once the backend answers.
        stub.clearFailures()
        ask("and a train back")
        until("the retried reply", 15_000) { shows("You said: and a train back") }
    }

    @Test
    fun theStopButtonEndsTheRunningTurn() {
        stub.eventDelayMs = 500
        ask("list ten museums in Hangzhou with their opening hours")
        // While the turn runs the input, collapsed once the question is sent, shows its pause button.
        val button = chat.findViewById<View>(R.id.ivSendCollapsed)
        until("the running turn", 15_000) { vm.sessionState.value.isBusy && button.isShown }
        button.performClick()
        until("the stopped turn", 15_000) { !vm.sessionState.value.isBusy }
        // The backend marks the reply aborted as it handles the stop, which may end after the screen's turn does.
        var error: Map<*, *>? = null
        until("the abort at the backend") {
            error = (stub.messages.getValue(sessionId).last()["info"] as Map<*, *>)["error"] as? Map<*, *>
            error != null
        }
        assertEquals("MessageAbortedError", error!!["name"])
    }

    @Test
    fun questionsAndPermissionsOfTheRunningTaskAreAnswered() = runBlocking {
        val id = sessionId
        val asked = GlobalScope.async(start = CoroutineStart.UNDISPATCHED) { vm.opencodeEvents.first() }
        val questionId = stub.askQuestion(id, "Which city?", listOf("Hangzhou", "Suzhou"))
        until("the question", 15_000) { asked.isCompleted }
        val question: OpencodeEvent.QuestionAsked = asked.await()
        assertEquals(questionId, question.requestID)
        assertEquals(id, question.sessionID)

        assertTrue(vm.submitAnswers(id, questionId, listOf(listOf("Suzhou"))).isSuccess)
        assertTrue(stub.questions.isEmpty())
        // A question already answered is refused by the backend: the error comes back to the sheet.
        assertTrue(vm.submitAnswers(id, questionId, listOf(listOf("Suzhou"))).isFailure)

        val permissionId = stub.askPermission(id, "Edit trip.md")
        until("the permission", 15_000) { vm.sessionState.value.pendingPermissions.any { it.id == permissionId } }
        vm.replyPermission(permissionId, PermissionRequest.Reply.ONCE)
        until("the granted permission to leave", 15_000) { vm.sessionState.value.pendingPermissions.isEmpty() }
        assertTrue(stub.permissions.isEmpty())

        // A second permission of the task is denied.
        val denied = stub.askPermission(id, "Delete old-trip.md")
        until("the second permission", 15_000) { vm.sessionState.value.pendingPermissions.any { it.id == denied } }
        vm.replyPermission(denied, PermissionRequest.Reply.REJECT)
        until("the denied permission to leave", 15_000) { vm.sessionState.value.pendingPermissions.isEmpty() }
        assertEquals("reject", stub.permissionReplies[denied])
    }

    @Test
    fun questionSheetOnTheChatScreenSendsSingleMultipleAndCustomAnswers() {
        val id = stub.askQuestions(sessionId, listOf(
            mapOf("question" to "Which city?", "header" to "City", "options" to listOf("Hangzhou", "Suzhou"), "custom" to false),
            mapOf("question" to "What to see?", "header" to "Sights", "options" to listOf("Museums", "Parks"), "multiple" to true),
        ))
        val sheet = { chat.supportFragmentManager.findFragmentByTag("question") as? QuestionBottomSheet }
        until("the question sheet", 15_000) { sheet()?.view?.isShown == true }
        fun options() = sheet()!!.requireView().findViewById<LinearLayout>(R.id.question_options)
        // A single choice moves on by itself; the second question takes an option and a typed answer.
        options().getChildAt(1).performClick()
        until("the second question", 15_000) { sheet()!!.requireView().findViewById<View>(R.id.question_custom).isShown }
        options().getChildAt(0).performClick()
        sheet()!!.requireView().findViewById<View>(R.id.question_custom).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val custom = ShadowDialog.getLatestDialog()
        custom.findViewById<EditText>(R.id.question_custom_input).setText("Tea farms")
        custom.findViewById<View>(R.id.question_custom_confirm).performClick()
        sheet()!!.requireView().findViewById<View>(R.id.question_next).performClick()
        until("the answered question", 15_000) { stub.questionReplies.containsKey(id) }
        assertEquals(listOf(listOf("Suzhou"), listOf("Museums", "Tea farms")), stub.questionReplies[id])
        until("the sheet to close", 15_000) { sheet() == null }
    }

    @Test
    fun aReopenedTaskShowsTheQuestionItsAgentWaitsOnAndTheAnswerReachesTheBackend() {
        // The backend names the first task after its prompt: the chat's title reads it, as its drawer row does below.
        until("the task's title") { title.text.toString() == "plan a trip to Hangzhou" }
        val other = createSession("Trip plan")
        val sheet = { chat.supportFragmentManager.findFragmentByTag("question") as? QuestionBottomSheet }
        openFromDrawer(chat, "Trip plan")
        until("the task opened") { vm.workspaceState.value.activeSessionId == other }
        openFromDrawer(chat, "plan a trip to Hangzhou")
        until("the first task again") { vm.workspaceState.value.activeSessionId != other }
        // The agent of the other task asks while this screen shows the first one; reopened, the task shows it.
        val asked = GlobalScope.async(start = CoroutineStart.UNDISPATCHED) { vm.opencodeEvents.first() }
        val id = stub.askQuestion(other, "Which city?", listOf("Hangzhou", "Suzhou"))
        until("the question", 15_000) { asked.isCompleted }
        assertEquals(null, sheet())
        openFromDrawer(chat, "Trip plan")
        until("the question sheet", 15_000) { sheet()?.view?.isShown == true }
        // Seen, left for the first task and reopened: the question shows again, and its answer reaches the backend.
        openFromDrawer(chat, "plan a trip to Hangzhou")
        until("the sheet to close", 15_000) { sheet() == null }
        openFromDrawer(chat, "Trip plan")
        until("the question sheet again", 15_000) { sheet()?.view?.isShown == true }
        sheet()!!.requireView().findViewById<LinearLayout>(R.id.question_options).getChildAt(1).performClick()
        until("the answered question", 15_000) { stub.questionReplies.containsKey(id) }
        assertEquals(listOf(listOf("Suzhou")), stub.questionReplies[id])
    }

    @Test
    fun todoListOfTheRunningTaskShowsAboveTheInput() {
        stub.eventDelayMs = 500
        ask("and book the hotel")
        until("the running reply", 15_000) { vm.sessionState.value.isBusy }
        stub.setTodos(sessionId, listOf(
            mapOf("id" to "1", "content" to "Find flights", "status" to "completed"),
            mapOf("id" to "2", "content" to "Compare hotels", "status" to "in_progress"),
        ))
        until("the todo list", 15_000) { vm.sessionState.value.todos.size == 2 }
        until("the progress counter", 15_000) {
            chat.findViewById<TextView>(R.id.task_progress_counter)?.let { it.isShown && it.text.toString() == "1/2" } == true
        }
        // The row stands above the text line.
        assertTrue(inWindow(chat.findViewById(R.id.task_progress_counter))[1] < inWindow(chat.inputView.editText)[1])
        // With a todo in progress the row's spinner turns while the reply runs and is gone once it ends.
        val spinner = chat.findViewById<View>(R.id.task_progress_spinner)
        until("the spinner of the running reply") { vm.sessionState.value.isBusy && spinner.isShown }
        until("the reply to end and its spinner to stop", 15_000) { !vm.sessionState.value.isBusy && spinner.visibility == View.GONE }
    }
}
