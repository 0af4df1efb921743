/*
 * Mutable holder for an element's bitmap and preview bitmap, their paths, text content, scale,
 * padding, tag and float rectangle.
 */
package com.baidu.filmtool.android.painter.buddy

import android.graphics.Bitmap
import android.graphics.RectF

class Element {
    var bitmap: Bitmap? = null
    var localPath: String? = null
    var previewBitmap: Bitmap? = null
    var imagePath: String? = null
    var content = ""
    var scaleX = 1.0f
    var scaleY = 1.0f
    var tag = ""
    var paddingTop = 1.0f
    var paddingLeft = 1.0f
    var rect = RectF()
}
