/*
 * Checks start-up wiring in a plain Robolectric application. Installing the crash handler chains
 * it to the handler it replaces and leaves it unchanged on a second install, and the installer
 * moves it back in front of a later handler. The shared OkHttp client first sends a
 * product/version User-Agent; after NetClient.configure it sends the full agent and the fixed
 * query parameters. send copies the shared client with a last interceptor that captures the
 * outgoing request and answers 204 without going to the network.
 */
package bootstrap

import android.app.Application
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import crash.UncaughtExceptionHandler
import net.AppComponent
import net.NetClient
import net.NetInitializer
import netconfig.NetConfig
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import useragent.UserAgentProvider

/** The rules start-up rests on: crash handler chaining, the user agent, the shared client's config. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartupRulesTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun crashHandlerChainsToThePreviousOneAndIsReinstalledInFront() {
        // The JVM-wide default handler is saved here and restored in finally, so later tests in
        // the same process do not inherit this test's handlers.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        try {
            val seen = mutableListOf<Throwable>()
            Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
            UncaughtExceptionHandler.install(context)
            val installed = Thread.getDefaultUncaughtExceptionHandler()
            // A second install must not wrap the first one: the default handler stays the very
            // same object.
            UncaughtExceptionHandler.install(context)
            assertSame(installed, Thread.getDefaultUncaughtExceptionHandler())

            val boom = IllegalStateException("boom")
            installed!!.uncaughtException(Thread.currentThread(), boom)
            // Calling the installed handler passes the throwable on to the handler that was
            // default before install, so seen holds exactly boom.
            assertEquals(listOf<Throwable>(boom), seen)

            // An SDK put its own handler in front; the installer puts the app's back ahead of it.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
            CrashHandlerInstaller.install(context)
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() is UncaughtExceptionHandler)
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            // The reinstalled app handler forwards to the handler it was put in front of, which
            // adds one more entry.
            assertEquals(2, seen.size)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    @Test
    fun firstUseClientHasNoDeviceDetailUntilTheFullConfigReplacesIt() {
        // The app's own start in earlier tests of this JVM configured the shared client already.
        NetClient::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
        // An empty first argument plus a product name and a version give a first-use client whose
        // User-Agent is just product/version.
        NetInitializer.getInstance().init(context, "", "mobile", "1.17.0.10")
        assertEquals("mobile/1.17.0.10", send().header("User-Agent"))

        val ua = UserAgentProvider.getUserAgent()
        assertTrue(ua, ua.contains("Android ${Build.VERSION.RELEASE}; ${Build.MODEL})") && ua.endsWith("app/1.17.0.10"))
        // configure runs twice with the same config; the client still ends with one interceptor
        // and a single q value, so a second call replaces rather than stacks.
        NetClient.configure(NetConfig("", 10L, 10L, 10L, mapOf("User-Agent" to ua), mapOf("from" to "app")))
        NetClient.configure(NetConfig("", 10L, 10L, 10L, mapOf("User-Agent" to ua), mapOf("from" to "app")))
        val sent = send()
        assertEquals(ua, sent.header("User-Agent"))
        assertEquals("app", sent.url.queryParameter("from"))
        assertEquals(listOf("x"), sent.url.queryParameterValues("q"))
        // NetConfig's 10L reaches OkHttp as a 10_000 ms connect timeout, so that value is taken in
        // seconds.
        assertEquals(10_000, AppComponent.getInstance().okHttpClient.connectTimeoutMillis)
        assertEquals(1, AppComponent.getInstance().okHttpClient.interceptors.size)
    }

    /** Sends through the shared client and returns the request as it leaves the app's interceptors. */
    private fun send(): Request {
        var captured: Request? = null
        val client = AppComponent.getInstance().okHttpClient.newBuilder()
            .addInterceptor(Interceptor { chain ->
                captured = chain.request()
                // Answering here ends the chain before any network call, so the .invalid host is
                // never contacted.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                    .body("".toResponseBody()).build()
            })
            .build()
        client.newCall(Request.Builder().url("https://host.invalid/a?q=x").build()).execute().close()
        return captured!!
    }
}
