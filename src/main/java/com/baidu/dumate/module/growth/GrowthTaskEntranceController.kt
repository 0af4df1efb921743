/*
 * Drives a growth-task gift icon and its red dot from shared flows, reports show and click events,
 * and opens the growth web page on tap. Two coroutines, collecting only while the owner is at
 * least STARTED, set icon visibility from the entrance's activity flag and the dot from that flag
 * combined with the cached opened state. A click dispatches a webview scheme and then marks the
 * page opened in the cache.
 */
package com.baidu.dumate.module.growth

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.scheme.SchemeService
import com.baidu.tzeditor.base.view.exposure.ExposureFrameLayout
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class GrowthTaskEntranceController(
    lifecycleOwner: LifecycleOwner,
    private val giftIcon: View,
    private val redDotView: View,
    private val entranceContainer: ExposureFrameLayout,
) {
    init {
        giftIcon.setOnClickListener { view -> onGiftIconClick(view) }
        entranceContainer.onExposureStateChangeListener = { isExposed ->
            if (isExposed && giftIcon.visibility == View.VISIBLE) {
                val hasRedDot = redDotView.isVisible
                DumateUbcManager.instance.reportGiftboxShow(hasRedDot)
                Log.d(TAG, "sendGiftboxShow hasRedDot=$hasRedDot")
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels this collection when the owner drops below STARTED and
            // relaunches it on return, so views are not updated while stopped.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                GrowthEntranceMgr.entrance
                    .map { it.isActivityEnabled }
                    .distinctUntilChanged()
                    .collect { isEnabled ->
                        giftIcon.visibility = if (isEnabled) View.VISIBLE else View.GONE
                    }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            // Because the check is opened == false, a null opened value also hides the dot; for
            // example, opened=false with enabled=true shows it, while opened=null hides it.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The red dot shows only while the activity is enabled and the page has not been opened yet.
                GrowthPageStatusCache.openedFlow
                    .combine(GrowthEntranceMgr.entrance.map { it.isActivityEnabled }.distinctUntilChanged()) { opened, activityEnabled ->
                        opened == false && activityEnabled
                    }
                    .distinctUntilChanged()
                    .collect { isVisible ->
                        redDotView.isVisible = isVisible
                    }
            }
        }
    }

    private fun onGiftIconClick(view: View) {
        // The dot state is read before the page opens, so the click report carries the state the
        // user saw.
        val hasRedDot = redDotView.isVisible
        DumateUbcManager.instance.reportGiftboxClick(hasRedDot)
        Log.d(TAG, "sendGiftboxClick hasRedDot=$hasRedDot")
        openGrowthPage()
    }

    private fun openGrowthPage() {
        // Without an Activity context, nothing is dispatched and the page is not marked opened.
        val activity = giftIcon.context as? Activity ?: return
        val scheme = Uri.Builder()
            .scheme(SchemeService.instance.getSchemeName())
            .authority("webview")
            .appendPath("open")
            .appendQueryParameter("url", RequestUrls.boosterPlanUrl())
            .appendQueryParameter("showNavBar", "false")
            .build()
        SchemeService.instance.dispatchFromActivity(activity, scheme)
        GrowthPageStatusCache.markOpened()
    }

    companion object {
        private const val TAG = "GrowthUBC"
    }
}
