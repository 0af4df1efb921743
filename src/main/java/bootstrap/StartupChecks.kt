package bootstrap

import android.os.Looper
import android.util.Log
import net.AppComponent
import net.NetClient

/**
 * Checks run once start-up has finished. Each only logs what it finds; none stops the app.
 */
object StartupChecks {

    private const val TAG = "StartupChecks"

    /** Start-up is expected to run on the main thread. */
    @JvmStatic
    fun verifyEnvironment() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "start-up ran off the main thread: ${Thread.currentThread().name}")
        }
    }

    /** The shared HTTP client every request layer derives from. */
    @JvmStatic
    fun verifyDependencies() {
        Log.i(TAG, "http client: maxRequestsPerHost=${AppComponent.getInstance().okHttpClient.dispatcher.maxRequestsPerHost}")
    }

    /** The network config is applied only once the privacy agreement is recorded. */
    @JvmStatic
    fun verifyConfig() {
        if (NetClient.config == null) {
            Log.i(TAG, "network config not applied yet (first use)")
        }
    }
}
