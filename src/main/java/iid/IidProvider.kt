package iid

import android.content.Context
import java.util.UUID

/**
 * The install id sent with every UBC event: made once per install and kept in the app's
 * preferences, so it changes only when the app's data is cleared.
 */
class IidProvider private constructor(private val context: Context) {

    fun getIid(): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_IID, null)?.let { return it }
        val iid = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_IID, iid).apply()
        return iid
    }

    companion object {
        private const val PREFS = "ubc_iid"
        private const val KEY_IID = "iid"

        @JvmStatic
        fun getInstance(context: Context): IidProvider = IidProvider(context.applicationContext)
    }
}
