package com.baidu.dumate.conversation.ui.action

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import app.chat.intent.IntentEvent
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.conversation.ui.dialog.DislikeFeedbackBottomSheet
import com.baidu.dumate.conversation.ui.export.HtmlExportManager
import com.baidu.dumate.conversation.ui.view.HtmlContentWebView
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.stub.server.feedbacks
import com.baidu.dumate.stub.server.sharedLinks
import com.baidu.dumate.stub.server.uploads
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.chatOn
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.texts
import com.baidu.dumate.testsupport.textViews
import com.baidu.dumate.testsupport.until as waitUntil
import java.time.Duration
import message2.LinkState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import privacy.PrivacyState

/**
 * Long-press copy, select and quote; rating a reply; sharing a conversation and a reply's HTML card
 * menu, on the chat screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// The share link uploads its snapshot through bce-java-sdk, whose TLS client stalls under Conscrypt.
@ConscryptMode(ConscryptMode.Mode.OFF)
class MessageActionsChatScreenTest {

    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    @Before
    fun setUp() {
        SharedPrefsStore.getInstance().delete("app_user_logic", "first_use")
        PrivacyState.acceptPrivacy()
    }

    /** The chat list, laid out as a tall screen would before each check: the test window is too small to show it. */
    private var list: RecyclerView? = null

    private fun until(what: String, done: () -> Boolean) = waitUntil(what) { list?.let { laidOut(it, height = 20_000, atMost = true) }; done() }

    /** Clicks the item of a popup or sheet whose label reads [label]: the clickable view holding it. */
    private fun click(root: View, label: String) {
        root.allViews.first { v -> v.isShown && v.hasOnClickListeners() && label in texts(v) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The root views of every window shown (activity, dialogs and popups), newest last. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null))
        return (views as List<View>).toList().asReversed()
    }

    private fun popupShows(label: String): Boolean = windows().any { label in texts(it) }

    private fun clickPopup(label: String) = click(windows().first { label in texts(it) }, label)

    /**
     * A session whose history holds one finished turn per question; each reply ran a step, so it can be rated. The
     * last reply also carries [html] as its HTML card.
     */
    private fun sessionWith(vararg turns: Pair<String, String>, html: String? = null): String {
        val id = createSession()
        turns.forEachIndexed { i, (question, answer) ->
            fun msg(mid: String, role: String, parts: List<Map<String, Any?>>) = mutableMapOf<String, Any?>(
                "info" to mutableMapOf<String, Any?>("id" to mid, "sessionID" to id, "role" to role, "requestID" to "r$i",
                    "finish" to "stop", "time" to mutableMapOf<String, Any?>("created" to i * 10L + 1, "completed" to i * 10L + 2)),
                "parts" to parts.mapIndexed { j, p -> p + mapOf("id" to "prt_${mid}_$j", "sessionID" to id, "messageID" to mid) },
            )
            stub.messages.getValue(id) += msg("msg_${2 * i + 1}", "user", listOf(mapOf("type" to "text", "text" to question)))
            stub.messages.getValue(id) += msg("msg_${2 * i + 2}", "assistant", listOf(
                mapOf("type" to "tool", "tool" to "bash", "callID" to "c$i", "state" to mapOf("status" to "completed", "input" to mapOf("command" to "date"))),
                mapOf("type" to "text", "text" to answer),
            ) + listOfNotNull(html?.takeIf { i == turns.lastIndex }?.let { mapOf("type" to "html", "text" to it, "status" to "generated", "filename" to "card.html") }))
        }
        return id
    }

    private fun openChat(sessionId: String): Pair<DuMateChatActivity, RecyclerView> {
        val chat = chatOn(sessionId, "Actions").get()
        list = chat.window.decorView.allViews.filterIsInstance<RecyclerView>().first { it.isShown }
        return chat to list!!
    }

    @Test(timeout = 30_000)
    fun longPressCopiesTheQuestionAndTheReplyAndQuotesASelectedSentenceWithItsRole() {
        val (chat, list) = openChat(sessionWith("第一句。第二句！" to "好的"))
        until("the question to show") { "第一句。第二句！" in texts(list) }
        val question = textViews(list).first { it.text.toString() == "第一句。第二句！" }

        question.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A question offers no quote of itself: copy, select text and edit.
        assertTrue(popupShows(chat.getString(R.string.chat_action_select_text)))
        assertFalse(popupShows(chat.getString(R.string.chat_action_quote)))
        clickPopup(chat.getString(R.string.chat_action_copy))
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("第一句。第二句！", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(chat.getString(R.string.chat_action_copied), ShadowToast.getTextOfLatestToast())

        // The reply's text answers a long press too: its menu offers the quote, and copies the reply.
        textViews(list).first { it.text.toString().trim() == "好的" }.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(popupShows(chat.getString(R.string.chat_action_quote)))
        clickPopup(chat.getString(R.string.chat_action_copy))
        assertEquals("好的", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Select text picks the sentence under the press; its card quotes it, as the user's, into the next question.
        question.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        clickPopup(chat.getString(R.string.chat_action_select_text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(0 to 4, question.selectionStart to question.selectionEnd)
        clickPopup(chat.getString(R.string.chat_action_quote))
        assertEquals(listOf("第一句。" to "user"), chat.inputView.getQuotesSnapshot().map { it.text to it.sourceRole })
        assertEquals(-1 to -1, question.selectionStart to question.selectionEnd)

        // The reply's footer copies it as the menu does, with the same toast.
        clipboard.clearPrimaryClip()
        ShadowToast.reset()
        until("the reply's footer") { list.findViewById<View>(R.id.btnCopy)?.isShown == true }
        list.findViewById<View>(R.id.btnCopy).performClick()
        assertEquals("好的", clipboard.primaryClip?.getItemAt(0)?.text?.toString())
        assertEquals(chat.getString(R.string.chat_action_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test(timeout = 30_000)
    fun likeThenDislikeWithAReasonReachTheServerAndTheBar() {
        val id = sessionWith("what time is it" to "It is noon.")
        val (chat, list) = openChat(id)
        until("the rating bar") { list.findViewById<View>(R.id.btnThumbsUp)?.isShown == true }
        fun icon(res: Int) = shadowOf(list.findViewById<ImageView>(res).drawable).createdFromResId
        fun sheet() = chat.supportFragmentManager.fragments.filterIsInstance<DislikeFeedbackBottomSheet>().singleOrNull()
        // The bar's copy shows its icon within the bar's row.
        val copy = list.findViewById<ImageView>(R.id.btnCopy)
        assertTrue(copy.drawable != null && copy.right <= (copy.parent as View).width)

        // A dislike sheet closed without a reason sends nothing and changes nothing.
        list.findViewById<View>(R.id.btnThumbsDown).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        sheet()!!.requireDialog().findViewById<View>(R.id.btnClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stub.feedbacks.isEmpty())
        assertEquals(R.drawable.ic_feedback_thumbs_down_outline, icon(R.id.btnThumbsDown))

        list.findViewById<View>(R.id.btnThumbsUp).performClick()
        until("the like to arrive") { stub.feedbacks.size == 1 }
        assertEquals(listOf("msg_2", "thumbsUp", "add"), stub.feedbacks[0].let { f -> listOf("messageID", "rating", "actionType").map { f.get(it).asString } })
        until("the bar to show the like") { icon(R.id.btnThumbsUp) == R.drawable.ic_feedback_thumbs_up_filled }

        // Disliking with a reason also takes the like back (the two requests go out side by side).
        list.findViewById<View>(R.id.btnThumbsDown).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = sheet()!!.requireDialog()
        assertFalse(dialog.findViewById<View>(R.id.btnSubmit).isEnabled)
        click(dialog.findViewById(R.id.reasonsContainer), "错误信息")
        dialog.findViewById<TextView>(R.id.etCustom).text = "wrong hour"
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
        until("the dislike to arrive") { stub.feedbacks.size == 3 }
        val (cancel, dislike) = stub.feedbacks.drop(1).partition { it.get("rating").asString == "thumbsUp" }.let { it.first.single() to it.second.single() }
        assertEquals("cancel", cancel.get("actionType").asString)
        assertEquals(listOf("thumbsDown", "add", id), listOf("rating", "actionType", "sessionID").map { dislike.get(it).asString })
        assertEquals("错误信息", dislike.getAsJsonArray("tags").single().asString)
        assertEquals("wrong hour", dislike.get("text").asString)
        until("the bar to show the dislike") { icon(R.id.btnThumbsDown) == R.drawable.ic_feedback_thumbs_down_filled }
    }

    @Test(timeout = 30_000)
    fun shareFromAReplyOrItsHtmlCardSelectsItsTurnAndChecksWeChatBeforeAnyRequest() {
        val (chat, list) = openChat(sessionWith("first question" to "first answer", "second question" to "second answer\n\n| k | v |\n|---|---|\n| a | 1 |\n",
            html = "<p>Trip card</p>"))
        until("both replies") { texts(list).any { it.contains("second answer") } }
        val vm = chat.chatViewModel

        // The last reply's HTML card answers a long press with its menu: download saves its page; save image starts
        // its offscreen export, whose WebView finishes no page here, so it ends at its load timeout; share as a web
        // page selects the reply's turn.
        val card = list.allViews.filterIsInstance<HtmlContentWebView>().single()
        fun cardMenu(item: Int) {
            // A WebView's engine reports its long press; Robolectric's WebView has none, so the card's listener is called.
            shadowOf(card).onLongClickListener.onLongClick(card)
            windows().first { it.findViewById<View>(item) != null }.findViewById<View>(item).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        cardMenu(R.id.item_download)
        until("the page saved") { ShadowToast.getTextOfLatestToast() == chat.getString(R.string.file_download_success) }
        cardMenu(R.id.item_save_image)
        assertTrue(HtmlExportManager.isActive())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertFalse(HtmlExportManager.isActive())
        assertEquals(chat.getString(R.string.image_viewer_save_failed), ShadowToast.getTextOfLatestToast())
        cardMenu(R.id.item_share_web)
        assertTrue(vm.shareState.value.visible && "assistant_msg_4" in vm.shareState.value.selectedBlockIds)
        chat.findViewById<View>(R.id.shareCancel).performClick()
        until("share mode to close") { !vm.shareState.value.visible }

        // Long-pressing the last reply's table offers Share, which opens share mode with that reply and its question selected.
        val tables = mutableListOf<TextView>()
        fun collect(v: View) {
            if (v.id == R.id.markdown_table_block && v.isShown) tables += v as TextView
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { collect(g.getChildAt(it)) } }
        }
        collect(list)
        tables.last().performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        clickPopup(chat.getString(R.string.chat_action_share))
        val state = vm.shareState.value
        assertTrue(state.visible)
        assertEquals(4, state.items.size)
        assertEquals(2, state.selectedBlockIds.size)
        assertTrue("assistant_msg_4" in state.selectedBlockIds)
        // The share header counts the selection.
        val count = chat.findViewById<TextView>(R.id.shareSelectionCount)
        assertTrue(count.isShown)
        assertEquals(chat.getString(R.string.share_header_count, 2, 4), count.text.toString())

        vm.handleIntent(IntentEvent.ToggleItemEvent("assistant_msg_2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(chat.getString(R.string.share_header_count, 3, 4), count.text.toString())

        // WeChat is absent here: the panel's WeChat button stops before any request.
        chat.findViewById<View>(R.id.shareWechatAction).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(chat.getString(R.string.share_wechat_not_install), ShadowToast.getTextOfLatestToast())
        assertEquals(LinkState.Idle, vm.shareState.value.linkState)

        // A link the server refuses (an error code) ends in the failure the panel reports.
        stub.failWith("/share/create", 200, """{"code":500,"message":"busy"}""")
        chat.findViewById<View>(R.id.shareCopyLinkAction).performClick()
        until("the refused link") { vm.shareState.value.linkState is LinkState.Failed }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(chat.getString(R.string.share_copy_link_failed), ShadowToast.getTextOfLatestToast())

        // Copy link uploads the selection's snapshot to the object store and shares it: its link is copied.
        stub.clearFailures()
        chat.findViewById<View>(R.id.shareCopyLinkAction).performClick()
        until("the link to be copied") { vm.shareState.value.linkState is LinkState.Ready }
        shadowOf(Looper.getMainLooper()).idle()
        val (code, shared) = stub.sharedLinks.entries.single()
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("${stub.origin}/share/$code", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(chat.getString(R.string.share_copy_link_success), ShadowToast.getTextOfLatestToast())
        // The reply's share reads the title from the session's events, which sent none since the screen opened.
        assertEquals(chat.getString(R.string.share_default_session_title), shared.get("title").asString)
        val snapshot = String(stub.uploads.objects.getValue(shared.get("contentUrl").asString.removePrefix("bos:/")))
        assertTrue(snapshot, listOf("first answer", "second question", "second answer").all { it in snapshot })

        chat.findViewById<View>(R.id.shareCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.shareState.value.visible)
        assertFalse(count.isShown)
    }
}
