/*
 * Mutable layout record for one word: bounds, clip and layout rectangles, position, scale, text,
 * element and paint styles.
 */
package com.baidu.filmtool.android.painter.buddy

import android.graphics.Rect

class Word {
    var bounds = Rect()
    var clipRect = Rect()
    var element: Element? = null
    var paints = ArrayList<TextPaintStyle>()
    var scale: Float = 0f
    var text: String = ""
    var x: Float = 0f
    var y: Float = 0f
    var layoutRect: Rect = Rect()
}
