package com.baidu.tzeditor.hook

import android.os.Handler
import android.os.Message
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.LinkedList

/** The start-up hook: stopping a service drops pending SharedPreferences finishers; other messages keep them. */
@RunWith(RobolectricTestRunner::class)
class FixSpANRUtilTest {

    private fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun listedMessageDropsPendingFinishersAndOthersKeepThem() {
        // Robolectric leaves the platform's current-thread field unset, so the app's start-up call found no
        // handler; here it is set as Android sets it, and the app's call is made again.
        val threadClass = Class.forName("android.app.ActivityThread")
        val current = field(threadClass, "sCurrentActivityThread")
        current.set(null, RuntimeEnvironment.getActivityThread())
        try {
            FixSpANRUtil.fixSpANR()
            val mH = field(threadClass, "mH").get(current.get(null)) as Handler
            val hook = field(Handler::class.java, "mCallback").get(mH) as Handler.Callback
            val queuedWork = Class.forName("android.app.QueuedWork")
            queuedWork.getDeclaredMethod("addFinisher", Runnable::class.java).invoke(null, Runnable {})
            @Suppress("UNCHECKED_CAST")
            val finishers = field(queuedWork, "sFinishers").get(null) as LinkedList<Runnable>

            hook.handleMessage(Message.obtain().apply { what = 1 })
            assertTrue(finishers.isNotEmpty())
            hook.handleMessage(Message.obtain().apply { what = FixSpANRUtil.STOP_SERVICE })
            assertTrue(finishers.isEmpty())
        } finally {
            current.set(null, null)
        }
    }
}
