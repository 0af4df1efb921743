package files

import android.content.Context

/**
 * Holds the application context that the word-art file lists are read with.
 */
object FileListUtils {
    lateinit var context: Context

    fun attach(context: Context) {
        this.context = context
    }
}
