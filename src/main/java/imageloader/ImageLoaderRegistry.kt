package imageloader

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Holds the image loader that rendered content loads remote images with. The application
 * registers one at start-up; a later registration replaces it.
 */
object ImageLoaderRegistry {

    interface DrawableLoader {
        fun loadAsync(context: Context, url: String, width: Int, height: Int, callback: ResultCallback<Drawable>)

        fun loadDrawable(context: Context, url: String, width: Int, height: Int): Drawable?
    }

    interface ResultCallback<T> {
        fun onSuccess(result: T)

        fun onFail()
    }

    @Volatile
    private var loader: DrawableLoader? = null

    @JvmStatic
    fun register(loader: DrawableLoader) {
        this.loader = loader
    }
}
