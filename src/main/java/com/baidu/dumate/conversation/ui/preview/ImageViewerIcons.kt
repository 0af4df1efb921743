/*
 * Compose icons for the image viewer's top bar, each drawing one drawable resource with the
 * caller's content description and tint.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.baidu.dumate.R

/** The viewer top bar's back icon. */
@Composable
internal fun CloseIcon(contentDescription: String?, tint: Color) {
    // The given tint is drawn over the drawable in place of its own colours.
    Icon(painter = painterResource(id = R.drawable.chat_ic_preview_close), contentDescription = contentDescription, tint = tint)
}

/** The viewer top bar's save icon. */
@Composable
internal fun DownloadIcon(contentDescription: String?, tint: Color) {
    Icon(painter = painterResource(id = R.drawable.ic_viewer_download), contentDescription = contentDescription, tint = tint)
}
