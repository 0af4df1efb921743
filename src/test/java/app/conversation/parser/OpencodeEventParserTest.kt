/*
 * Checks how OpencodeEvent.parse turns a raw event JSON of type and properties into a typed event.
 * Each test builds the envelope with the local helper, casts the result to the expected subtype
 * and asserts the fields read from properties. Statuses outside the running and idle groups, a
 * question without an id, and valid JSON with no properties fall back to Unknown. Text that is not
 * JSON yields null.
 */
package app.conversation.parser

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.model.domain.Role
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The /event stream's opencode events as the chat turns them into events. */
@RunWith(RobolectricTestRunner::class)
class OpencodeEventParserTest {

    /**
     * Wraps the properties, given as raw JSON text, in the type envelope; properties is inserted
     * unquoted, so it must be valid JSON itself.
     */
    private fun parse(type: String, properties: String) =
        OpencodeEvent.parse("""{"type":"$type","properties":$properties}""")

    @Test
    fun streamedReplyEvents() {
        // Message fields come from properties.info: role becomes Role.ASSISTANT, and completedAt
        // is time.completed, 9, not created, 5.
        val updated = parse("message.updated",
            """{"info":{"id":"msg_2","sessionID":"ses_1","role":"assistant","requestID":"r1","time":{"created":5,"completed":9},"finish":"stop"}}""")
                as OpencodeEvent.MessageUpdated
        assertEquals(Role.ASSISTANT, updated.role)
        assertEquals(9L, updated.completedAt)
        assertEquals("stop", updated.finish)

        val part = parse("message.part.updated",
            """{"part":{"id":"prt_1","sessionID":"ses_1","messageID":"msg_2","type":"text","text":"You said: hi"}}""")
                as OpencodeEvent.MessagePartUpdated
        assertEquals("You said: hi", part.text)
        assertEquals("prt_1", part.partID)

        // Timing is read only on a first token.
        val delta = parse("message.part.delta",
            """{"sessionID":"ses_1","messageID":"msg_2","partID":"prt_1","field":"text","delta":" more","timing":{"a":1}}""")
                as OpencodeEvent.MessagePartDelta
        assertEquals(" more", delta.delta)
        assertNull(delta.timing)
    }

    @Test
    fun sessionStatusCollapsesToRunningOrIdle() {
        assertTrue(parse("session.status", """{"sessionID":"s","status":{"type":"busy"}}""") is OpencodeEvent.SessionRunning)
        // cancelled collapses into SessionIdle, while an unlisted status type such as odd is kept
        // apart as Unknown.
        assertTrue(parse("session.status", """{"sessionID":"s","status":{"type":"cancelled"}}""") is OpencodeEvent.SessionIdle)
        assertTrue(parse("session.status", """{"sessionID":"s","status":{"type":"odd"}}""") is OpencodeEvent.Unknown)
    }

    @Test
    fun questionAskedCarriesQuestionsAndOptions() {
        val asked = parse("question.asked",
            """{"id":"que_1","sessionID":"ses_1","questions":[{"question":"Which city?","options":[{"label":""},{"label":"Paris"},{"label":"Rome"}],"multiple":true}]}""")
                as OpencodeEvent.QuestionAsked
        assertEquals("que_1", asked.requestID)
        assertEquals("Which city?", asked.title)
        // options holds one list per question, and the empty label is dropped, so the three given
        // options become [Paris, Rome].
        assertEquals(listOf(listOf("Paris", "Rome")), asked.options)
        assertTrue(asked.questions!!.single().isMultiple)
        // Without an id the question cannot be answered.
        assertTrue(parse("question.asked", """{"sessionID":"ses_1","questions":[]}""") is OpencodeEvent.Unknown)
    }

    @Test
    fun permissionAndTodoEvents() {
        val perm = parse("permission.asked",
            """{"id":"per_1","sessionID":"ses_1","permission":"edit","title":"Edit a.txt","metadata":{"cwd":"/w"}}""")
                as OpencodeEvent.PermissionUpdated
        assertEquals("per_1", perm.requestID)
        assertEquals("Edit a.txt", perm.title)
        assertEquals("edit", perm.permissionType)
        assertEquals("/w", perm.cwd)
        // permission.replied with nothing but a session id still parses, as PermissionRefresh.
        assertTrue(parse("permission.replied", """{"sessionID":"ses_1"}""") is OpencodeEvent.PermissionRefresh)
        assertEquals("ses_1", (parse("todo.updated", """{"sessionID":"ses_1","todos":[]}""") as OpencodeEvent.TodoUpdated).sessionID)
    }

    @Test
    fun malformedOrBareEvents() {
        assertNull(OpencodeEvent.parse("{not json"))
        // Valid JSON with a type but no properties gives Unknown carrying that type, whereas the
        // unparseable text above gives null.
        assertEquals(OpencodeEvent.Unknown("session.idle"), OpencodeEvent.parse("""{"type":"session.idle"}"""))
    }
}
