/*
 * Offset callback that ignores every offset it is given.
 */
package com.baidu.dumate.activity.camera.guide

import androidx.compose.ui.geometry.Offset

object NoOpOffsetHandler : (Offset) -> Unit {
    override fun invoke(offset: Offset) = Unit
}
