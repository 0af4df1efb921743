/*
 * Mutable group of words with their bounds, alignment, scale, name and text.
 */
package com.baidu.filmtool.android.painter.buddy

import android.graphics.Rect
import com.baidu.filmtool.android.painter.model.Align

class TextBlock {
    var words = ArrayList<Word>()
    var bounds = Rect()
    var align: Align = Align.LEFT
    var scale: Float = 1.0f
    var name = ""
    var text = ""
}
