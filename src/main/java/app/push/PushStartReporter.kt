package app.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.baidu.ubc.DumateUbcManager

/**
 * On each return to the foreground, reports whether notifications are allowed now ("1"/"0")
 * together with the state reported the time before, then keeps the current one for next time.
 */
object PushStartReporter {

    private const val PREFS = "push_start"
    private const val KEY_LAST = "last_status"

    @JvmStatic
    fun reportAppStart(context: Context) {
        val status = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "1" else "0"
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val last = prefs.getString(KEY_LAST, "") ?: ""
        DumateUbcManager.reportPushStart(status, last)
        prefs.edit().putString(KEY_LAST, status).apply()
    }
}
