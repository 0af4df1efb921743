/*
 * Binds ChannelInfo objects built from JSON into a ChannelItemView and reads the resulting child
 * views. null is passed for both other bind arguments.
 */
package com.baidu.poly.widget.inner

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.baidu.poly.R
import com.baidu.poly.widget.ChannelInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A cashier channel row binds its channel. */
@RunWith(RobolectricTestRunner::class)
class ChannelItemViewTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aChannelBindsItsName() {
        val view = ChannelItemView(app)
        // The JSON name field is expected to appear unchanged in channel_name_view.
        view.bind(ChannelInfo(JSONObject().put("name", "Wallet")), null, null)
        assertEquals("Wallet", view.findViewById<TextView>(R.id.channel_name_view).text.toString())
    }

    @Test
    fun aSelectedChannelWithAnUnreadableBackgroundColorStillBinds() {
        val view = ChannelItemView(app)
        // isSelected 1 must show the select background even though selectBgColor cannot be parsed
        // as a colour, and binding must not throw.
        view.bind(ChannelInfo(JSONObject().put("name", "Wallet").put("isSelected", 1).put("selectBgColor", "blue-ish")), null, null)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.poly_inner_select_bg).visibility)
    }
}
