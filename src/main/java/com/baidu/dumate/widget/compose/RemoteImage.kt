/*
 * Shows a bitmap loaded with Glide inside a Box that takes the caller's modifier. The box draws
 * nothing while the load runs, when it fails, or when the url is blank.
 */
package com.baidu.dumate.widget.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** An image loaded from [url] through Glide; the modifier's box stays empty until it arrives or when loading fails. */
@Composable
fun RemoteImage(url: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    val context = LocalContext.current
    // remember is keyed on url, so a new url starts again with no bitmap instead of showing the
    // previous image.
    var bitmap by remember(url) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(url) {
        // A blank url starts no load, and the box stays empty.
        if (url.isBlank()) return@LaunchedEffect
        // submit().get() blocks until Glide finishes, so it runs on the IO dispatcher. Any failure
        // is caught and becomes null, which leaves the box empty.
        bitmap = withContext(Dispatchers.IO) {
            runCatching { Glide.with(context.applicationContext).asBitmap().load(url).submit().get() }.getOrNull()
        }
    }
    Box(modifier = modifier) {
        // matchParentSize makes the image fill the box without changing the box's own size.
        bitmap?.let { Image(bitmap = it.asImageBitmap(), contentDescription = null, contentScale = contentScale, modifier = Modifier.matchParentSize()) }
    }
}
