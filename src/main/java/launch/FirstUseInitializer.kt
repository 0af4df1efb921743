package launch

import android.content.Context
import android.util.Log

/**
 * Called from attachBaseContext with the stored first-use flag. On first use nothing that reads
 * device data has been set up yet; that waits for the privacy agreement.
 */
object FirstUseInitializer {

    private const val TAG = "FirstUseInitializer"

    @JvmStatic
    fun init(context: Context, firstUse: Boolean) {
        Log.i(TAG, if (firstUse) "first use: device data waits for the privacy agreement" else "returning user")
    }
}
