/*
 * Holds two composable lambdas that draw the image viewer's close and download icons tinted white,
 * each with a localized content description.
 */
package com.baidu.dumate.conversation.ui.preview

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.baidu.dumate.R

internal object ComposableSingletons {
    /**
     * As object properties, each lambda is created once and the same instance is handed out on
     * every use.
     */
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.chat_ic_preview_close),
            contentDescription = stringResource(R.string.image_viewer_close),
            tint = Color.White
        )
    }

    val downloadIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_viewer_download),
            contentDescription = stringResource(R.string.image_viewer_download),
            tint = Color.White
        )
    }
}
