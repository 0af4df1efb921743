@file:JvmName("ComposeBounds")

package com.baidu.dumate.widget.compose

import android.view.View
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

/** Bounds of this node in screen coordinates, offset by the location of [ownerView] on screen. */
fun LayoutCoordinates.boundsOnScreen(ownerView: View): Rect {
    val ownerLocation = IntArray(2)
    ownerView.getLocationOnScreen(ownerLocation)
    val rootOffset = positionInRoot()
    // positionInRoot is relative to the Compose root inside ownerView, so adding the view's screen
    // location yields screen coordinates.
    val left = ownerLocation[0] + rootOffset.x
    val top = ownerLocation[1] + rootOffset.y
    return Rect(left, top, left + size.width, top + size.height)
}
