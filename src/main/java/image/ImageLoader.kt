/*
 * Builds Glide request options and loads a URL into an ImageView with them.
 */
package image

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import cache.CacheStrategy

fun createOptions(@DrawableRes placeholder: Int, useCache: Boolean): RequestOptions {
    val options: RequestOptions = RequestOptions()
        .placeholder(placeholder)
        .priority(Priority.HIGH)
    // Disk caching via CacheStrategy is applied only on request, and load passes false by default.
    if (useCache) {
        options.diskCacheStrategy(CacheStrategy.CACHED)
    }
    return options
}

fun ImageView.load(context: Context, url: String, @DrawableRes placeholder: Int, useCache: Boolean = false) {
    val options = createOptions(placeholder, useCache)
    // Glide ties the request to the given context's lifecycle.
    Glide.with(context).load(url).apply(options).into(this)
}
