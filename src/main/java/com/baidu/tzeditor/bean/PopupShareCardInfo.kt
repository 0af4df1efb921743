/*
 * Holds share card data for a popup; getShareContent builds a new a_2 on each call from the
 * constant 2, the given bitmap and the card's url.
 */
package com.baidu.tzeditor.bean

import android.graphics.Bitmap
import k6.a_2

data class PopupShareCardInfo(
    val alias: String?,
    val avatar: String?,
    val url: String?
) {
    fun getShareContent(bitmap: Bitmap?): a_2 {
        val shareContent = a_2()
        shareContent.c(2)
        shareContent.a(bitmap)
        shareContent.b(url)
        return shareContent
    }
}
