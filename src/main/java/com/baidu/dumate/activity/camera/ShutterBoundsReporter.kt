/*
 * Layout callback that computes on-screen bounds with boundsOnScreen relative to ownerView and
 * hands the resulting Rect to onShutterBoundsChange.
 */
package com.baidu.dumate.activity.camera

import android.view.View
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import com.baidu.dumate.widget.compose.boundsOnScreen

private class ShutterBoundsReporter(
    private val onShutterBoundsChange: (Rect) -> Unit,
    private val ownerView: View,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        // Nothing is cached or deduplicated, so each call sends a freshly computed Rect.
        onShutterBoundsChange(layoutCoordinates.boundsOnScreen(ownerView))
    }
}
