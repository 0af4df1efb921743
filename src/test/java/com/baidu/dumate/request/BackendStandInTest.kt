/*
 * Runs the app's request classes against a local backend stub started for each test by the
 * BackendStandIn rule, which points Hosts.origin at it and closes screens and stops it afterwards.
 * The tests pin and rename a session and read it back from the list, store the improvement switch,
 * stream a prompt's answer over the event endpoint and check what was stored. They also make the
 * pin fail by HTTP status, by a non-JSON body and by a stopped server. Each runs in runBlocking
 * under a 30 s timeout, so a hung call fails the test.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionListBean
import com.baidu.dumate.bean.SessionMessagesPagedBean
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.createSession
import com.baidu.dumate.testsupport.launchChat
import com.baidu.dumate.testsupport.signIn
import com.baidu.dumate.testsupport.signedOutInstall
import com.baidu.dumate.testsupport.until
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The request layer reaches the backend stand-in through Hosts.origin.
 */
@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {

    @get:Rule val backend = BackendStandIn()
    /**
     * Read through a getter because the rule only sets stub in before().
     */
    private val stub get() = backend.stub

    @Test(timeout = 30_000)
    fun pinAndRenameReachTheStandInAndComeBackInTheList() = runBlocking {
        val id = createSession()

        assertEquals(0, SessionPinRequest().setPinned(id, true).code)
        assertEquals(0, SessionUpdateRequest().updateTitle(id, "Trip plan").code)

        val list = DuMateApiClient.getBodyWithRetry("/session/list?isPinned=true", "SessionList", SessionListBean::class.java)
        // single() fails unless exactly one pinned session is listed, which holds because each
        // test gets a fresh stub.
        val session = list.result!!.single()
        assertEquals(id, session.id)
        assertEquals("Trip plan", session.title)
        assertTrue(session.isPinned)
    }

    @Test(timeout = 30_000)
    fun experienceImprovementSwitchIsStoredByTheBackend() = runBlocking {
        // Writing 1 and reading it back through a second instance shows the value came from the
        // stub.
        assertEquals(1, UserImprovementApi().updateUserImprovement(1).result!!.active)
        assertEquals(1, UserImprovementApi().fetchUserImprovement().result!!.active)
    }

    @Test(timeout = 30_000)
    fun promptIsAnsweredInStreamedEventsAndStored() = runBlocking {
        // The chat screen opened signed out opens its event stream once signed in, with the token; none goes without.
        signedOutInstall()
        launchChat()
        signIn()
        until("the chat's event stream") { stub.eventHeaders["Authorization"] == "Bearer " + AuthTokenStore.getToken() }
        assertEquals(0, stub.refusedEvents.get())
        val id = createSession()
        val events = LinkedBlockingQueue<String>()
        // A zero read timeout disables OkHttp's read timeout, so the stream may sit idle between
        // events without failing.
        val sse = OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build()
            .newCall(Request.Builder().url(Hosts.dispatchUrl("/event")).header("Authorization", "Bearer " + AuthTokenStore.getToken())
                .build())
        // execute() blocks for the whole stream, so it is read on its own thread. Only "data:"
        // lines are queued, stripped of prefix and whitespace. runCatching absorbs the failure
        // that cancel() causes.
        Thread {
            runCatching {
                sse.execute().body!!.source().let { src ->
                    while (true) {
                        val line = src.readUtf8Line() ?: break
                        if (line.startsWith("data:")) events.put(line.removePrefix("data:").trim())
                    }
                }
            }
        }.start()
        // Gives the stream time to connect before the prompt is posted, so its first events are
        // not missed.
        Thread.sleep(200)

        val body = mapOf("parts" to listOf(mapOf("type" to "text", "text" to "plan a trip to Hangzhou")))
        DuMateApiClient.postWithRetry(
            "/session/$id/prompt_async", "SessionPromptAsync", body, Any::class.java,
            apiPath = "/session/:sessionID/prompt_async",
        )

        val texts = mutableListOf<String>()
        while (true) {
            // poll waits up to 5 s; a null fails the test at !!.
            val event = JsonParser.parseString(events.poll(5, TimeUnit.SECONDS)!!).asJsonObject
            val type = event.get("type").asString
            val props = event.getAsJsonObject("properties")
            // Each update carries the part's whole text so far, so the last one is the full reply.
            if (type == "message.part.updated") texts += props.getAsJsonObject("part").get("text").asString
            if (type == "session.idle") break
        }
        sse.cancel()
        val reply = texts.last()
        // The reply must end with the prompt yet differ from it, e.g. some prefix followed by
        // "plan a trip to Hangzhou".
        assertTrue(reply, reply.endsWith("plan a trip to Hangzhou") && reply != "plan a trip to Hangzhou")
        // More than two collected texts must be prefixes of the final reply, so the text grew over
        // at least three events.
        assertTrue("reply arrives in several growing events", texts.count { reply.startsWith(it) } > 2)

        val page = DuMateApiClient.getBodyWithRetry(
            "/session/messages?sessionID=$id&limit=10&paginated=true", "SessionMessages", SessionMessagesPagedBean::class.java,
        )
        val stored = page.result!!.messages!!
        // The stored history must be exactly the user's prompt followed by one assistant message.
        assertEquals(listOf("user", "assistant"), stored.map { it.info!!.role })
        assertEquals(reply, stored.last().parts!!.single()["text"])
        LoginManager.logoutSilently()
    }

    @Test(timeout = 30_000)
    fun httpErrorFailsThePin() = runBlocking {
        // The stub answers the pin with status 500 and a JSON body; the error must be an
        // IOException naming "http 500".
        stub.failWith("/session/pin", 500, "{\"message\":\"boom\"}")
        val e = runCatching { SessionPinRequest().setPinned("ses_x", true) }.exceptionOrNull()
        assertTrue(e.toString(), e is IOException && e.message!!.contains("http 500"))
    }

    @Test(timeout = 30_000)
    fun badJsonFailsThePin() = runBlocking {
        // Status 200 with an HTML body: the failed parse must surface as an IOException.
        stub.failWith("/session/pin", 200, "<html>not json</html>")
        val e = runCatching { SessionPinRequest().setPinned("ses_x", true) }.exceptionOrNull()
        assertTrue(e.toString(), e is IOException)
    }

    @Test(timeout = 30_000)
    fun networkDownFailsThePin() = runBlocking {
        // With the stub stopped, nothing listens at Hosts.origin, so the pin's connection fails.
        stub.stop()
        val e = runCatching { SessionPinRequest().setPinned("ses_x", true) }.exceptionOrNull()
        assertTrue(e.toString(), e is IOException)
    }
}
