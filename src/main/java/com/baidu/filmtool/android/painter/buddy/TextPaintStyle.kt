/*
 * Mutable paint settings for a word. Colours start at -9527, which applyTextStyle leaves in place
 * unless it parses a colour for that field.
 */
package com.baidu.filmtool.android.painter.buddy

import android.graphics.LinearGradient

class TextPaintStyle {
    var fillColor: Int = -9527
    var shadowColor: Int = -9527
    var shadowRadius: Float = 0.0f
    var strokeColor: Int = -9527
    var strokeWidth: Float = 0.0f
    var offsetX: Float = 0.0f
    var offsetY: Float = 0.0f
    var horizontalScale: Float = 0.0f
    var verticalScale: Float = 0.0f
    var rotation: Float = 0.0f
    var gradient: LinearGradient? = null
    var isVisible: Boolean = false
}
