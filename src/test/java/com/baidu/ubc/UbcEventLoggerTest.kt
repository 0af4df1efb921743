/*
 * Calls UbcEventLogger.logEvent, then reads back the single event that UBCEventRecorder captured:
 * its id, its option and its JSON content. The recorder is cleared before each test, so single()
 * sees only that test's event. The positional arguments map to named content fields, and the extra
 * JSONObject is nested under ext.
 */
package com.baidu.ubc

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A generic UBC event logged through the app's UbcEventLogger reaches the UBC service. */
@RunWith(RobolectricTestRunner::class)
class UbcEventLoggerTest {
    @Before
    fun clear() = UBCEventRecorder.clear()

    @Test
    fun loggedEventReachesUbcWithItsFieldsAndExt() {
        // Arguments in order: from, page, type, source, value, event id, ext and the realtime
        // flag, as the assertions read them back.
        UbcEventLogger.logEvent("dumate", "main_page", "click", "wise", "giftbox", "8821",
            JSONObject().put("if_red", 1), false)

        val event = UBCEventRecorder.events().single()
        assertEquals("8821", event.eventId)
        // With realtime false, option is 0.
        assertEquals(0, event.option)
        val content = JSONObject(event.content)
        assertEquals("dumate", content.getString("from"))
        assertEquals("main_page", content.getString("page"))
        assertEquals("click", content.getString("type"))
        assertEquals("wise", content.getString("source"))
        assertEquals("giftbox", content.getString("value"))
        assertEquals(1, content.getJSONObject("ext").getInt("if_red"))
    }

    @Test
    fun realtimeEventWithoutSourceOrValueIsSentWithFlag128() {
        // An empty source and a null value are both left out of the content instead of being
        // written as empty fields.
        UbcEventLogger.logEvent("dumate", "privacy_page", "display", "", null, "8821", null, true)

        val event = UBCEventRecorder.events().single()
        // The realtime flag set to true gives option 128.
        assertEquals(128, event.option)
        val content = JSONObject(event.content)
        assertFalse(content.has("source"))
        assertFalse(content.has("value"))
        // sendEvent adds an empty ext when the logged one had none.
        assertEquals(0, content.getJSONObject("ext").length())
    }
}
