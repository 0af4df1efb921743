package routing

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.baidu.tzeditor.base.utils.AppContextHolder

/**
 * Opens a route address (a ducut:// deep link or a web address) in the activity that handles it.
 */
class RouteDispatcher private constructor() {

    /** Returns false when no activity handles the address. */
    fun dispatch(address: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(address)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            AppContextHolder.getContext().startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    companion object {
        val instance: RouteDispatcher by lazy { RouteDispatcher() }
    }
}
