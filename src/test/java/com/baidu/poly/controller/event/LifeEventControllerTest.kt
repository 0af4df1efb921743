/*
 * Feeds a CHECK_PAY_ORDER_RESULT life event to LifeEventController with a recording
 * ChannelListView, then checks the order of panel calls once the main looper has run.
 */
package com.baidu.poly.controller.event

import android.os.Bundle
import android.os.Looper
import com.baidu.poly.wallet.PayParams
import com.baidu.poly.widget.ChannelListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Back from a pay app, the pay-result check ends unpaid: the half panel shows its query-failed view. */
@RunWith(RobolectricTestRunner::class)
class LifeEventControllerTest {

    /**
     * Records only the loading, hide, query-fail and result calls as strings. The other overrides
     * do nothing, and getUserParam gives an empty Bundle.
     */
    private class Panel : ChannelListView {
        val calls = mutableListOf<String>()
        override fun getUserParam() = Bundle()
        override fun continuePay(passed: Boolean, payParams: PayParams?) {}
        override fun resetPayState() {}
        override fun closePay(cancelled: Boolean) {}
        override fun showLoading(hint: String?) { calls += "loading" }
        override fun hideLoading() { calls += "hide" }
        override fun showQueryFailView() { calls += "queryFail" }
        override fun onPayResult(status: Int, desc: String?, code: String?, extra: String?, result: Any?, payChannel: String?) {
            calls += "result $status"
        }
    }

    @Test
    fun payResultCheckEndsUnpaid() {
        val panel = Panel()
        LifeEventController.handleLifeEvent(LifeEvent("CHECK_PAY_ORDER_RESULT"), panel)
        // Part of the check runs as posted work, so the looper is idled before the calls are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The expected sequence holds no "result" entry, so onPayResult must not be called on this
        // path.
        assertEquals(listOf("loading", "hide", "queryFail"), panel.calls)
    }
}
