package app.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.baidu.dumate.store.SharedPrefsStore
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Push set-up and the handling of a tapped notification. No push service is bundled, so set-up
 * only records, once per process and off the main thread, which push environment was chosen.
 */
class PushHelper private constructor() {

    /**
     * Opens the link in the notification's custom content ("scheme") inside this app; without a
     * link, or when no page takes it, the app's launch page opens.
     */
    fun handleNotificationClick(context: Context, customContentString: String?) {
        val scheme = customContentString?.takeIf { it.isNotBlank() }
            ?.let { runCatching { JSONObject(it).optString(KEY_SCHEME) }.getOrNull() }
            ?.takeIf { it.isNotEmpty() }
        val intent = scheme?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)).setPackage(context.packageName) }
            ?.takeIf { it.resolveActivity(context.packageManager) != null }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private const val TAG = "PushHelper"
        private const val KEY_SCHEME = "scheme"
        private val started = AtomicBoolean(false)

        @JvmStatic
        val instance = PushHelper()

        /** Set from the debug menu: true selects the push test environment. */
        @JvmStatic
        val isDebugMode: Boolean
            get() = SharedPrefsStore.getInstance().getBoolean(null, "push_debug_mode", false) == true

        @JvmStatic
        fun initInBackground() {
            if (!started.compareAndSet(false, true)) return
            Thread({ Log.i(TAG, "push init, debug=$isDebugMode") }, "push-init").start()
        }
    }
}
