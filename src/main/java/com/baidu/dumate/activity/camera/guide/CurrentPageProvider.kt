/*
 * Returns the pager's current page, read from pagerState anew on each call.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.foundation.pager.PagerState

class CurrentPageProvider(private val pagerState: PagerState) : () -> Int {
    override fun invoke(): Int = pagerState.currentPage
}
