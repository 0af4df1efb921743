/*
 * Starts PolyWebViewActivity and PolyApplySignActivity under Robolectric, then checks what they
 * load, whether they finish and which sign results they log. Sign results are read from the
 * PolyCashier log tag and kept only when they begin "sign result". Each signing test clears
 * ShadowLog first, so it counts only its own lines.
 */
package com.baidu.poly.widget.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.baidu.poly.R
import com.baidu.poly.util.param.PolyParam
import com.baidu.poly.wallet.paychannel.ChannelAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The cashier's own screens on the billing stand-in: the risk page shows its link; signing is refused. */
@RunWith(RobolectricTestRunner::class)
class PolyScreensTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Keeps just the message text so results compare as plain strings in log order.
     */
    private fun signResults() = ShadowLog.getLogsForTag("PolyCashier").map { it.msg }.filter { it.startsWith("sign result") }

    @Test
    fun riskPageLoadsItsLinkAndBackWithoutHistoryClosesIt() {
        val activity = Robolectric.buildActivity(PolyWebViewActivity::class.java,
            PolyWebViewActivity.createIntent(app, "https://pay.example/risk?order=7")).setup().get()
        // The WebView shadow's last loaded URL must equal the one passed to createIntent.
        assertEquals("https://pay.example/risk?order=7",
            shadowOf(activity.findViewById<WebView>(R.id.poly_web_view)).lastLoadedUrl)
        // The page has no back history, so the back icon is expected to finish the activity.
        activity.findViewById<View>(R.id.poly_back_icon).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signingEndsRefusedByTheGatewayAndAMissingChannelEndsAtOnce() {
        ShadowLog.clear()
        val intent = Intent(app, PolyApplySignActivity::class.java)
            .putExtra("key_bundle", PolyParam()).putExtra("key_auth_channel", ChannelAuth())
        val activity = Robolectric.buildActivity(PolyApplySignActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // With a default PolyParam and ChannelAuth, exactly one result is logged, carrying the
        // gateway's refusal message.
        assertEquals(listOf("sign result 1 1000 server apply sign error,msg:payment service unavailable"), signResults())

        ShadowLog.clear()
        val bare = Robolectric.buildActivity(PolyApplySignActivity::class.java,
            Intent(app, PolyApplySignActivity::class.java).putExtra("key_bundle", PolyParam())).create().get()
        assertTrue(bare.isFinishing)
        assertEquals("sign result 1 1000 channel auth == null", signResults().first())
    }

    @Test
    fun aMissingChannelReportsOneResultOnly() {
        ShadowLog.clear()
        Robolectric.buildActivity(PolyApplySignActivity::class.java,
            Intent(app, PolyApplySignActivity::class.java).putExtra("key_bundle", PolyParam())).create()
        // After idling, the missing channel must still give one result only, with no second one
        // from later posted work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("sign result 1 1000 channel auth == null"), signResults())
    }
}
