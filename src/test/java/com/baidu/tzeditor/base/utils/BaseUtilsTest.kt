/*
 * Checks the helpers in this package, plus a second DensityUtils from another package, under
 * Robolectric: JSON conversion, network state, dp-to-pixel conversion, toasts and a grouped
 * preference store. Before every test, setUp hands the test application to AppContextHolder, so
 * that call comes before any helper is used. Each test drives a helper through the framework
 * shadows (connectivity, the main looper, toasts). It then checks only what the helper returned or
 * showed.
 */
package com.baidu.tzeditor.base.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.baidu.dumate.store.SharedPrefsStore
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** The shared helpers that the app's caches, network checks, layouts and messages rest on. */
@RunWith(RobolectricTestRunner::class)
class BaseUtilsTest {

    /**
     * Robolectric creates a new application for each test, so it is fetched again in setUp rather
     * than kept between tests.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppContextHolder.init(app)
    }

    /**
     * A data class, so equals compares id and count field by field and the whole round trip can be
     * checked with one assertEquals on the list.
     */
    data class Snapshot(val id: String, val count: Int)

    @Test
    fun jsonRoundTripsAndBadInputReadsAsNull() {
        val json = JsonUtil.toJson(listOf(Snapshot("a", 1)))
        /**
         * The TypeToken keeps List<Snapshot> at runtime; with a bare List class, Gson would read
         * each element as a map and the equality would fail.
         */
        val type = object : TypeToken<List<Snapshot>>() {}.type
        assertEquals(listOf(Snapshot("a", 1)), JsonUtil.fromJson<List<Snapshot>>(json, type))
        // Caches read back corrupt or empty prefs; those must give null, not throw.
        assertNull(JsonUtil.fromJson<List<Snapshot>>("[{\"id\":", type))
        /**
         * A string where the Int count is expected is a type mismatch, not broken syntax, and it
         * must also read as null.
         */
        assertNull(JsonUtil.fromJson("{\"count\":\"many\"}", Snapshot::class.java))
        assertNull(JsonUtil.fromJson("", Snapshot::class.java))
        assertNull(JsonUtil.fromJson(null, Snapshot::class.java))
    }

    @Test
    fun networkStateFollowsTheActiveNetwork() {
        // isNetworkAvailable and isNetworkConnected take no context argument, so init is called
        // before them.
        NetUtils.init(app)
        // The shadow lets the test replace the active network, and each setActiveNetworkInfo
        // changes what the next NetUtils call sees.
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        cm.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        assertTrue(NetUtils.isNetworkAvailable())
        assertEquals("wifi", NetUtils.getNetworkType(app))

        // A mobile network with subtype NETWORK_TYPE_NR reads as "5g", so getNetworkType looks at
        // the subtype and not only at TYPE_MOBILE.
        cm.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED)
        )
        assertEquals("5g", NetUtils.getNetworkType(app))

        // With no active network at all, the null info gives not connected and the type "none".
        cm.setActiveNetworkInfo(null)
        assertFalse(NetUtils.isNetworkConnected())
        assertEquals("none", NetUtils.getNetworkType(app))
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun dpConvertsWithDensityAndRoundsToNearestPixel() {
        // hdpi is density 1.5: 10dp is 15px, and 3dp (4.5px) rounds up to 5.
        assertEquals(15, DensityUtils.dp2px(10f))
        assertEquals(5, DensityUtils.dpToPx(3f))
        // The other DensityUtils takes the context and an Int dp and must agree with the first:
        // 10dp gives 15px and 3dp gives 5px at density 1.5.
        assertEquals(15, com.baidu.dumate.util.DensityUtils.dpToPx(app, 10))
        assertEquals(5, com.baidu.dumate.util.DensityUtils.dp(app, 3))
    }

    @Test
    fun toastShowsOnTheMainThreadFromAnyThread() {
        // Shown from the test's main thread, the toast is readable at once, with no idle of the
        // looper first.
        ToastUtils.show("已复制")
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())

        // From a worker the toast is posted to the main looper; join makes sure the post has
        // happened, and idle then runs it.
        val worker = Thread { ToastUtils.showToast("上传失败，请重试") }
        worker.start()
        worker.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("上传失败，请重试", ShadowToast.getTextOfLatestToast())

        // An empty message shows nothing.
        ToastUtils.showText("")
        // One toast per non-empty message gives two so far; showing the empty one would make it
        // three.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun sharedPrefsStoreKeepsValuesPerGroup() {
        val store = SharedPrefsStore.getInstance()
        // The store is a process-wide singleton: drop what an earlier test's application left in it.
        store.release()
        // init binds the store to this test's application, so the reads below start from empty
        // preferences.
        store.init(app)
        // A fresh install has no first_use key, which reads as the default true.
        assertTrue(store.getBoolean("app_user_logic", "first_use", true)!!)
        store.put("app_user_logic", "first_use", false)
        assertFalse(store.getBoolean("app_user_logic", "first_use", true)!!)
        // Values are kept per group: false written under app_user_logic leaves first_use under
        // other_group unset, so it reads as its default.
        assertTrue(store.getBoolean("other_group", "first_use", true)!!)
        // getLong with no default gives null for a key never written.
        assertNull(store.getLong("app_user_logic", "last_show_time"))
    }
}
