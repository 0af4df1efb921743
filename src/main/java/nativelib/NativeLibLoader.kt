package nativelib

import android.content.Context
import android.util.Log

/**
 * Loads a native library of the app by its short name ("dcna" for libdcna.so). A library that is
 * missing or fails to link is logged and reported as false, so the caller's Java side stays usable.
 */
object NativeLibLoader {

    @JvmStatic
    fun load(context: Context?, name: String): Boolean {
        return try {
            System.loadLibrary(name)
            true
        } catch (e: UnsatisfiedLinkError) {
            Log.w("NativeLibLoader", "lib$name not loaded", e)
            false
        }
    }
}
