/*
 * Checks an MCP app artifact from the file library: it is seeded through the stub, its row is
 * found and tapped, and the recorded intent is built into McpAppPreviewActivity. The preview loads
 * the artifact's previewUrl in its WebView, its share button opens a panel whose copy-link entry
 * puts the stub's share link on the clipboard, and back finishes it. A second artifact without a
 * previewUrl yields a preview that finishes during setup.
 */
package com.baidu.dumate.miaoda.presentation

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.allViews
import com.baidu.dumate.R
import com.baidu.dumate.activity.FileLibraryActivity
import com.baidu.dumate.stub.server.addArtifact
import com.baidu.dumate.testsupport.BackendStandIn
import com.baidu.dumate.testsupport.labelled
import com.baidu.dumate.testsupport.laidOut
import com.baidu.dumate.testsupport.until
import com.baidu.tzeditor.base.model.BaseApplication
import config.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * An MCP app in the file library opens in McpAppPreviewActivity through
 * McpAppPreviewArgs.toIntent, whose share panel copies the app's link; one whose address is no trusted page closes at once.
 */
@RunWith(RobolectricTestRunner::class)
class McpAppPreviewActivityTest {

    /**
     * Rule supplied by BackendStandIn; the test seeds artifacts on its stub.
     */
    @get:Rule val backend = BackendStandIn()
    private val stub get() = backend.stub

    /**
     * Runs before any activity is built, so screens that read BaseApplication.mContext or the
     * first_use flag find them set.
     */
    @Before
    fun setUp() {
        BaseApplication.mContext = RuntimeEnvironment.getApplication()
        ConfigStore.getInstance().put("app_user_logic", "first_use", false)
    }

    /** The clickable row of the laid-out [list] showing [name] (the library breaks names with zero-width spaces). */
    private fun row(list: View, name: String): View? = laidOut(list).allViews.firstOrNull { v ->
        v.hasOnClickListeners() && v is ViewGroup && v.allViews.any { it is TextView && it.text.toString().replace("\u200B", "") == name }
    }

    /**
     * Each until below polls; the 30 s timeout bounds the whole test.
     */
    @Test(timeout = 30_000)
    fun mcpAppFromTheLibraryOpensItsPreviewWhoseSharePanelCopiesItsLinkAndAnUntrustedOneCloses() {
        // addArtifact returns the artifact's id, used next to set its previewUrl in the stub's
        // map.
        val good = stub.addArtifact("ses_apps", "Budget app", "mcp-app")
        stub.artifacts.getValue(good)["previewUrl"] = "https://budget.apps-builder.example/app"
        // This one has only the stand-in's http download address to open.
        stub.addArtifact("ses_apps", "Broken app", "mcp-app")

        // The library loads its list from the stub, so the rows show up only after polling.
        val library = Robolectric.buildActivity(FileLibraryActivity::class.java).setup().get()
        val list = library.findViewById<View>(R.id.rvArtifactList)
        // row() lays the list out on each call, so rows bound after loading are found.
        until("both apps listed") { row(list, "Budget app") != null && row(list, "Broken app") != null }

        row(list, "Budget app")!!.performClick()
        val intent = shadowOf(library).nextStartedActivity
        assertEquals(McpAppPreviewActivity::class.java.name, intent.component!!.className)
        val preview = Robolectric.buildActivity(McpAppPreviewActivity::class.java, intent).setup().get()
        // The WebView loads exactly the previewUrl set on the stub's artifact.
        assertEquals("https://budget.apps-builder.example/app", shadowOf(preview.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ivMore).visibility)
        // Its share button opens the share panel, whose copy link copies the link the backend made for the app.
        preview.findViewById<View>(R.id.ivMore).performClick()
        // The panel is a dialog, shown after the share button's work completes.
        until("the share panel") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The copy-link entry is found by its label inside the dialog's window.
        labelled(ShadowDialog.getLatestDialog().window!!.decorView, preview.getString(R.string.share_action_copy_link)).performClick()
        val clipboard = preview.getSystemService(ClipboardManager::class.java)
        // The copy lands on the clipboard asynchronously, so the test polls until a clip is
        // present.
        until("the copied link") { clipboard.primaryClip != null }
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // single() also checks that exactly one share was made; the link must end with /s/ plus
        // that share's id, and the copied text is the failure message.
        assertTrue(copied, copied.endsWith("/s/${stub.shares.values.single()}"))
        preview.findViewById<View>(R.id.ivBack).performClick()
        // Back finishes the preview straight away.
        assertTrue(preview.isFinishing)

        // The library is still alive, so its row can be tapped again.
        row(list, "Broken app")!!.performClick()
        val broken = Robolectric.buildActivity(McpAppPreviewActivity::class.java, shadowOf(library).nextStartedActivity).setup().get()
        // A preview with no usable page has already finished by the end of setup.
        assertTrue(broken.isFinishing)
    }
}
