/*
 * Fetches remote images as Drawables through Glide, with a User-Agent header that is built once on
 * first use. loadAsync runs the blocking loadDrawable on a pool thread and reports the result to
 * the callback there. loadDrawable returns null on the main thread or on any load error.
 */
package com.baidu.dumate.markdown

import useragent.UserAgentProvider
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import imageloader.ImageLoaderRegistry.ResultCallback
import imageloader.ImageLoaderRegistry.DrawableLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.GlideUrl
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class GlideDrawableLoader : DrawableLoader {
    // Falls back to a fixed mobile Chrome user agent when none is available.
    private val headers: LazyHeaders by lazy {
        // An exception from the provider falls back the same way a blank agent does.
        val ua = runCatching { UserAgentProvider.getUserAgent() }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
        LazyHeaders.Builder()
            .addHeader("User-Agent", ua)
            .build()
    }

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    override fun loadAsync(
        context: Context,
        url: String,
        width: Int,
        height: Int,
        callback: ResultCallback<Drawable>
    ) {
        // The callback fires on a pool thread, not on the main thread.
        executor.execute {
            val drawable = loadDrawable(context, url, width, height)
            if (drawable != null) {
                callback.onSuccess(drawable)
            } else {
                callback.onFail()
            }
        }
    }

    override fun loadDrawable(context: Context, url: String, width: Int, height: Int): Drawable? {
        // Blocking load; never run it on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) return null
        return runCatching {
            val request = Glide.with(context.applicationContext)
                .load(GlideUrl(url, headers))
            // Cropping applies only when both sizes are positive, so width 200 with height 0 loads
            // at the default size.
            val future = if (width > 0 && height > 0) {
                request.centerCrop().submit(width, height)
            } else {
                request.submit()
            }
            // Blocks until the image is ready, and runCatching turns any failure into null.
            future.get()
        }.getOrNull()
    }
}
