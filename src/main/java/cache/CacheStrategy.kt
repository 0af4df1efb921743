package cache

import com.bumptech.glide.load.engine.DiskCacheStrategy

/** The disk caching the app's image loads ask Glide for. */
object CacheStrategy {
    /** Keeps both the fetched data and the decoded resource on disk. */
    val CACHED: DiskCacheStrategy = DiskCacheStrategy.ALL
}
