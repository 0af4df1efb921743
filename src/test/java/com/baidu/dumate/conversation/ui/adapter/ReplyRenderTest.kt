package com.baidu.dumate.conversation.ui.adapter

import app.chat.render.AssistantBlock
import app.chat.render.BlockRenderer
import app.chat.render.ChatRenderEnv
import app.chat.render.RevealManager
import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.domain.Role
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tool.render.ToolRegistry

/**
 * The tool-step parsing a rendered reply rests on. The chat-screen methods (markdown, table, code, formula, tool
 * steps, the reveal of a streaming reply) are in ReplyRenderChatScreenTest.
 */
@RunWith(RobolectricTestRunner::class)
class ReplyRenderTest {

    @Test
    fun toolStepsParseWithTheirOwnRendererOrTheFallback() {
        val bash = ToolRegistry.parse("p1", "m1", JSONObject(
            """{"tool":"bash","callID":"c","state":{"status":"COMPLETED","input":"{\"command\":\"ls\",\"desc\":\"list\"}","metadata":{"exit":null},"error":""}}"""
        )) as Part.ToolPart.BashTool
        assertEquals("ls", bash.command)
        assertEquals("list", bash.description)
        assertNull(bash.exitCode)
        assertNull(bash.errorMessage)
        assertEquals(Part.ToolStatus.COMPLETED, bash.status)

        // An alias reaches its renderer; an unknown tool falls back to a generic step labelled by the server title.
        assertTrue(ToolRegistry.parse("p2", "m1", JSONObject("""{"tool":"todoread","state":{}}""")) is Part.ToolPart.TodoWriteTool)
        val odd = ToolRegistry.parse("p3", "m1", JSONObject("""{"tool":"frobnicate","state":{"status":"weird","title":"Frobbing","input":"{broken"}}"""))
        assertTrue(odd is Part.ToolPart.GenericTool)
        assertEquals(Part.ToolStatus.PENDING, odd.status)
        assertEquals("Frobbing", ToolRegistry.describe(odd))
        assertEquals("网页抓取", ToolRegistry.describe(ToolRegistry.parse("p4", "m1", JSONObject("""{"tool":"crawler"}"""))))
    }

    @Test
    fun aFailedReplyLosesItsContinueOnceAKnownRunIsPending() {
        val block = ConversationBlock.AssistantBlock(
            messages = listOf(MessageInfo(id = "a1", sessionID = "s1", role = Role.ASSISTANT, finish = "error", error = "failed")),
            replyBlocks = emptyList(),
            isRunning = false
        )
        val store = RevealManager().apply { updateBlock(block) }
        val renderer = BlockRenderer(store)
        fun footer(env: ChatRenderEnv) = renderer.render(listOf(block), env).filterIsInstance<AssistantBlock.AssistantFooter>().single()
        assertTrue(footer(ChatRenderEnv()).showContinue)
        // The same block rendered again while the session is known to be starting drops its continue button.
        assertFalse(footer(ChatRenderEnv(knownRunningPending = true)).showContinue)
    }
}
