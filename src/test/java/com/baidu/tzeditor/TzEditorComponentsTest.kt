/*
 * Starts the editor's debug screens, dialogs, fragments, custom views and network receiver under
 * Robolectric, then checks what each shows or does. setUp initialises AppContextHolder and
 * SharedPrefsStore before every test. tearDown unregisters DCNetStateReceiver and clears its
 * static listener list, so listeners from one test never reach the next. Views are sized through
 * laidOut or explicit measure and layout calls. Tests that read pixels or text metrics use native
 * graphics so real values come back.
 */
package com.baidu.tzeditor

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.R
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.testsupport.laidOut
import com.baidu.tzeditor.base.DCNetStateReceiver
import com.baidu.tzeditor.base.adapter.CommonFragmentAdapter
import com.baidu.tzeditor.base.utils.AppContextHolder
import com.baidu.tzeditor.base.utils.ProcessUtils
import com.baidu.tzeditor.debug.business.DebugHostActivity
import com.baidu.tzeditor.debug.business.meta.DebugVideoMetaActivity
import com.baidu.tzeditor.debug.business.router.DebugRouterListActivity
import com.baidu.tzeditor.debug.business.scancode.PortraitScanCodeActivity
import com.baidu.tzeditor.dialog.CommonActivityDialog
import com.baidu.tzeditor.dialog.InputBottomSheetDialogFragment
import com.baidu.tzeditor.dialog.InviteUserActivityDialog
import com.baidu.tzeditor.dialog.RewardCoinActivityDialog
import com.baidu.tzeditor.downLoad.AssetListDecoration
import com.baidu.tzeditor.view.CustomTextView
import com.baidu.tzeditor.view.DampScrollView
import com.baidu.tzeditor.view.bd.SquareProgressView
import com.baidu.tzeditor.view.editview.InputFragment
import com.baidu.tzeditor.view.wiget.ExpandAndWrapTextView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.baidu.tzeditor.util.PhotoPreviewActivity
import netstate.NetStateListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import config.ConfigStore

/** The editor's screens and receiver as Android starts them from the manifest or registration; its input fragment and sheet in a host activity. */
@RunWith(RobolectricTestRunner::class)
class TzEditorComponentsTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppContextHolder.init(app)
        SharedPrefsStore.getInstance().init(app)
    }

    @After
    fun tearDown() {
        DCNetStateReceiver.unregister(app)
        DCNetStateReceiver.listeners.clear()
    }

    @Test
    fun routeListOpensTheTappedDeepLink() {
        val activity = Robolectric.buildActivity(DebugRouterListActivity::class.java,
            Intent(app, DebugRouterListActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(list.adapter!!.itemCount > 0)
        // A RecyclerView makes no view holders until measured and laid out, so it gets a 1080 by
        // 1920 frame before the first row is tapped.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap must start an ACTION_VIEW intent whose URI uses the ducut scheme.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("ducut", started.data!!.scheme)
    }

    @Test
    fun videoMetaScreenAsksForAVideo() {
        val activity = Robolectric.buildActivity(DebugVideoMetaActivity::class.java,
            Intent(app, DebugVideoMetaActivity::class.java)).setup().get()
        activity.findViewById<android.view.View>(R.id.button).performClick()
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        assertEquals("video/*", asked.type)
        // A picked video with no file path leaves the screen open with no info.
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://nowhere/video/1")))
        assertEquals("", activity.findViewById<TextView>(R.id.infoText).text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun photoPreviewShowsItsSaveButton() {
        val activity = Robolectric.buildActivity(PhotoPreviewActivity::class.java,
            Intent(app, PhotoPreviewActivity::class.java)).setup().get()
        // isShown needs the button and all its parents visible, not only its own flag.
        assertTrue(activity.findViewById<android.view.View>(R.id.tv_download).isShown)
    }

    @Test
    fun scanScreenShowsTheScanner() {
        val activity = Robolectric.buildActivity(PortraitScanCodeActivity::class.java,
            Intent(app, PortraitScanCodeActivity::class.java)).setup().get()
        // The scanner view is looked up by the zxing library's own resource id.
        assertTrue(activity.findViewById<DecoratedBarcodeView>(com.google.zxing.client.android.R.id.zxing_barcode_scanner) != null)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun netReceiverTellsListenersWhenTheNetworkGoes() {
        var lost = false
        DCNetStateReceiver.addListener(object : NetStateListener {
            override fun onNetConnected(netType: String) {}
            override fun onNetDisconnected() { lost = true }
        })
        DCNetStateReceiver.register(app)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network followed by a CONNECTIVITY_ACTION broadcast makes the receiver see
        // no connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is delivered on the main looper, so it is idled before the flag is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(lost)
        // isConnected must agree with the broadcast just handled.
        assertFalse(DCNetStateReceiver.isConnected())
    }

    @Test
    fun netReceiverTellsEveryListenerWhenOneRemovesItself() {
        val told = mutableListOf<String>()
        DCNetStateReceiver.addListener(object : NetStateListener {
            override fun onNetConnected(netType: String) {}
            // This listener removes itself while it is being notified. The receiver must still
            // reach the second listener without failing or skipping it.
            override fun onNetDisconnected() { told += "first"; DCNetStateReceiver.removeListener(this) }
        })
        DCNetStateReceiver.addListener(object : NetStateListener {
            override fun onNetConnected(netType: String) {}
            override fun onNetDisconnected() { told += "second" }
        })
        DCNetStateReceiver.register(app)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // Both listeners must be told, the first before the second.
        assertEquals(listOf("first", "second"), told)
    }

    @Test
    fun everyProcessCountsAsMainUntilFirstUseEnds() {
        // Before first_use is set to false, isMainProcess is expected to be true whatever the
        // process is called.
        assertTrue(ProcessUtils.isMainProcess())
        ConfigStore.getInstance().put("app_user_logic", "first_use", false)
        // Once first use ends, the result must follow whether the process name equals the package
        // name.
        assertEquals(app.packageName == ProcessUtils.getProcessName(), ProcessUtils.isMainProcess())
    }

    @Test
    fun hostScreenKeepsAValidHostAndItsChoiceAndRefusesABadUrl() {
        // Both stored host keys are deleted so the screen starts with only its built-in rows.
        SharedPrefsStore.getInstance().delete("debug_host_root", "debug_host_sub_all")
        SharedPrefsStore.getInstance().delete("debug_host_root", "debug_host_sub_select")
        val intent = Intent(app, DebugHostActivity::class.java)
        val activity = Robolectric.buildActivity(DebugHostActivity::class.java, intent).setup().get()
        // builtIn counts the rows before any save, so a saved host is expected at index builtIn.
        val builtIn = activity.hostContainer.childCount
        activity.nameInput.setText("stub")
        activity.urlInput.setText("127.0.0.1:8080")
        // A URL without a scheme is refused with a toast and adds no row.
        activity.saveButton.performClick()
        assertEquals("host地址不合法", ShadowToast.getTextOfLatestToast())
        assertEquals(builtIn, activity.hostContainer.childCount)

        activity.urlInput.setText("http://127.0.0.1:8080")
        activity.saveButton.performClick()
        // Tapping the new row selects it, and both the host and that choice are kept in
        // SharedPrefsStore.
        activity.hostContainer.getChildAt(builtIn).performClick()

        // A second activity from the same intent must show the saved row selected and its URL in
        // the input.
        val again = Robolectric.buildActivity(DebugHostActivity::class.java, intent).setup().get()
        assertEquals(builtIn + 1, again.hostContainer.childCount)
        assertTrue(again.hostContainer.getChildAt(builtIn).isSelected)
        assertEquals("http://127.0.0.1:8080", again.urlInput.text.toString())
    }

    @Test
    fun inputFragmentLiftsItsPanelByTheKeyboardHeight() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // keyboard_height 300 must become the root view's bottom margin, and input_content must
        // become the edit text.
        val fragment = InputFragment().apply { arguments = bundleOf("keyboard_height" to 300, "input_content" to "片头") }
        // commitNow runs the fragment up to its view at once, so rootView and inputEditText exist
        // when read.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(300, (fragment.rootView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        assertEquals("片头", fragment.inputEditText.text.toString())
    }

    @Test
    fun inputSheetCountsAndConfirmsTheTypedName() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var confirmed: String? = null
        val sheet = InputBottomSheetDialogFragment().apply { initialText = "草稿"; onConfirm = { confirmed = it } }
        // showNow adds the sheet at once, so requireView works on the next line.
        sheet.showNow(host.supportFragmentManager, "input")
        val view = sheet.requireView()
        // The counter shows typed length over a limit of 20. The two-character initial text gives
        // 2/20.
        assertEquals("2/20", view.findViewById<TextView>(R.id.draft_rename_input_count).text.toString())
        view.findViewById<android.view.View>(R.id.draft_rename_confirm).performClick()
        // Confirm hands the current text to onConfirm.
        assertEquals("草稿", confirmed)
    }

    @Test
    fun dampScrollViewStillOverScrollsOnceItsContentGrows() {
        val scroll = DampScrollView(app, null)
        // The first over-scroll runs on an empty view, before it has any content.
        scroll.overScrollBy(0, -50, 0, 0, 0, 0, 0, 0, true)
        scroll.addView(View(app).apply { minimumHeight = 2000 })
        laidOut(scroll, 100, 500)
        // With a 2000-high child in a 500-high view, a pull of -100 over a range of 1500 must move
        // scrollY to -100. The earlier empty-view call must not stop later over-scroll.
        scroll.overScrollBy(0, -100, 0, 0, 0, 1500, 0, 0, true)
        assertEquals(-100, scroll.scrollY)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun squareProgressWithoutABackgroundColorLeavesItsInsideClear() {
        val view = SquareProgressView(app, null)
        // Laid out at 100 by 100 with no background colour, the pixel at (10, 10) inside the
        // square must stay fully transparent, which is 0.
        laidOut(view, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        assertEquals(0, bitmap.getPixel(10, 10))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun contentSetBeforeLayoutIsShortenedToTheMoreLabelOnceLaidOut() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = ExpandAndWrapTextView(host, null)
        val content = "剪辑".repeat(200)
        // The content is set before the view is attached or measured, and the shortening is
        // expected only once it is laid out in the host.
        view.setContent(content)
        host.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Idling lets layout and any posted text update run before the text is read.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = view.text.toString()
        // The repeated text is 400 characters (2 × 200). The shown text must end with the label
        // and be longer than 20 characters but shorter than 400.
        assertTrue(shown, shown.endsWith("... 展开") && shown.length > 20 && shown.length < content.length)
    }

    @Test
    fun fragmentAdapterShowsItsFirstPage() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        // The ViewPager gets an id because fragment pages are attached into the container with
        // that id.
        val pager = ViewPager(host).apply { id = View.generateViewId() }
        host.setContentView(pager)
        // The adapter's fragments are set before it serves pages, and the single page must be
        // added once the looper runs.
        pager.adapter = object : CommonFragmentAdapter(host.supportFragmentManager) {}.apply { fragments = listOf(page) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isAdded)
    }

    @Test
    fun assetListDividerIsDrawnInTheSpaceLeftBelowEachItem() {
        // The divider reports an intrinsic height of 4, which the decoration uses as the space
        // below each item.
        val decoration = AssetListDecoration().apply { divider = object : ColorDrawable(Color.RED) { override fun getIntrinsicHeight() = 4 } }
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); addItemDecoration(decoration) }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 1
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { minimumHeight = 50 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        // With one 50-high item in a 100-wide list, the divider is expected from top 50 to bottom
        // 54 across the full width.
        laidOut(list, 100, 500)
        // Drawing the list runs the decoration's draw hooks, which set the divider bounds read
        // next.
        list.draw(Canvas(Bitmap.createBitmap(100, 500, Bitmap.Config.ARGB_8888)))
        assertEquals(Rect(0, 50, 100, 54), decoration.divider.bounds)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customTextViewWrapsItsTextAtItsOwnSizeBeforeItIsDrawn() {
        // setTextSize follows setText, so the measured size must use the new size, not the one
        // current when the text was set.
        val view = CustomTextView(app, null).apply { setText("Edit"); setTextSize(30f) }
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        val bounds = Rect()
        // The expected size is the tight bounds of the text at the view's size in the default
        // typeface, with no line spacing or padding.
        TextPaint().apply { textSize = view.textSize; typeface = Typeface.DEFAULT }.getTextBounds("Edit", 0, 4, bounds)
        assertEquals(bounds.width() to bounds.height(), view.measuredWidth to view.measuredHeight)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customTextViewCentresShortTextOnItsDrawnWidth() {
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST)
        val view = CustomTextView(app, null).apply { setText("Edit"); measure(spec, spec); layout(0, 0, measuredWidth, measuredHeight) }
        var x = Float.NaN
        // This canvas records the x passed to drawText instead of drawing anything.
        view.draw(object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, startX: Float, y: Float, paint: Paint) { x = startX }
        })
        // x plus half the text width must land on half the view's width, within one pixel, so the
        // text is centred.
        assertEquals(view.width / 2f, x + CustomTextView.textPaint.measureText("Edit") / 2, 1f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customTextViewGrowsToLongerTextSetAfterItWasLaidOut() {
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST)
        val view = CustomTextView(app, null).apply { setText("Edit"); measure(spec, spec); layout(0, 0, measuredWidth, measuredHeight) }
        val shortWidth = view.measuredWidth
        view.setText("Edit the clip")
        view.measure(spec, spec)
        // Longer text set after layout must give a wider next measure than the short text did.
        assertTrue(view.measuredWidth > shortWidth)
    }

    @Test
    fun commonActivityDialogIsCreatedOnTheContextItIsGivenAndShows() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = object : CommonActivityDialog(host) {}
        // The dialog's context is a ContextThemeWrapper whose base is the activity passed in.
        assertEquals(host, (dialog.context as android.view.ContextThemeWrapper).baseContext)
        dialog.show()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun inviteUserAndRewardCoinDialogsShowOnTheActivityTheyAreGiven() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each dialog is given the host activity and must be showing after show().
        for (dialog in listOf(object : InviteUserActivityDialog(host) {}, object : RewardCoinActivityDialog(host) {})) {
            dialog.show()
            assertTrue(dialog.isShowing)
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun customTextViewWithoutASizeAttributeUsesTwelveDp() {
        assertEquals(36f, CustomTextView(app, null).textSize)
    }
}
