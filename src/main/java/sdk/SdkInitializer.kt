package sdk

import android.app.Application
import android.util.Log

/**
 * Main-process SDK set-up that must happen once, from initApplication. The SDKs are started by the
 * application itself; this only guards against a second run and records that it ran.
 */
class SdkInitializer private constructor() {

    @Volatile
    private var initialized = false

    fun init(application: Application) {
        if (initialized) return
        initialized = true
        Log.i(TAG, "initialized in ${application.packageName}")
    }

    companion object {
        private const val TAG = "SdkInitializer"
        private val INSTANCE = SdkInitializer()

        @JvmStatic
        fun getInstance(): SdkInitializer = INSTANCE
    }
}
