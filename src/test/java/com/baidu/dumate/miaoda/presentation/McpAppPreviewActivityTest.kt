package com.baidu.dumate.miaoda.presentation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.activity.FileLibraryActivity
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.stub.server.BackendStub
import com.baidu.dumate.stub.server.addArtifact
import com.baidu.tzeditor.base.model.BaseApplication
import config.ConfigStore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J22 (MCP mini-app part): an MCP app in the file library opens in McpAppPreviewActivity through
 * McpAppPreviewArgs.toIntent; one whose address is no trusted page closes at once.
 */
@RunWith(RobolectricTestRunner::class)
class McpAppPreviewActivityTest {

    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        BaseApplication.mContext = RuntimeEnvironment.getApplication()
        ConfigStore.getInstance().put("app_user_logic", "first_use", false)
        stub = BackendStub().start()
        Hosts.origin = stub.origin
    }

    @After
    fun tearDown() {
        Hosts.origin = null
        stub.stop()
    }

    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** The clickable row of the laid-out [list] showing [name] (the library breaks names with zero-width spaces). */
    private fun row(list: View, name: String): View? {
        // The list lays out its rows as a shown window would.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return find(list, name)
    }

    private fun find(view: View, name: String): View? = when {
        view.hasOnClickListeners() && view is ViewGroup && label(view, name) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), name) }
        else -> null
    }

    private fun label(view: View, name: String): Boolean = when (view) {
        is TextView -> view.text.toString().replace("\u200B", "") == name
        is ViewGroup -> (0 until view.childCount).any { label(view.getChildAt(it), name) }
        else -> false
    }

    @Test(timeout = 30_000)
    fun mcpAppFromTheLibraryOpensItsPreviewAndAnUntrustedOneCloses() {
        val good = stub.addArtifact("ses_apps", "Budget app", "mcp-app")
        stub.artifacts.getValue(good)["previewUrl"] = "https://budget.apps-builder.example/app"
        // This one has only the stand-in's http download address to open.
        stub.addArtifact("ses_apps", "Broken app", "mcp-app")

        val library = Robolectric.buildActivity(FileLibraryActivity::class.java).setup().get()
        val list = library.findViewById<View>(R.id.rvArtifactList)
        until("both apps listed") { row(list, "Budget app") != null && row(list, "Broken app") != null }

        row(list, "Budget app")!!.performClick()
        val intent = shadowOf(library).nextStartedActivity
        assertEquals(McpAppPreviewActivity::class.java.name, intent.component!!.className)
        val preview = Robolectric.buildActivity(McpAppPreviewActivity::class.java, intent).setup().get()
        assertEquals("https://budget.apps-builder.example/app", shadowOf(preview.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ivMore).visibility)
        preview.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(preview.isFinishing)

        row(list, "Broken app")!!.performClick()
        val broken = Robolectric.buildActivity(McpAppPreviewActivity::class.java, shadowOf(library).nextStartedActivity).setup().get()
        assertTrue(broken.isFinishing)
    }
}
