/*
 * Exposes device identity and build details as strings; the CUID is cached in a volatile field
 * once a non-empty value is read, while model, manufacturer and OS version come straight from
 * Build.
 */
package device

import android.content.Context
import android.os.Build
import com.baidu.android.common.util.DeviceId
import config.ConfigStore

object DeviceInfo {
    @Volatile
    private var cachedCuid: String? = null

    @JvmStatic
    fun getCuid(context: Context): String {
        cachedCuid?.let { return it }
        // The CUID is not read before the first use has been completed
        val first = ConfigStore.getInstance().getBoolean("app_user_logic", "first_use", true)
        val value = if (first) "" else DeviceId.getCUID(context.applicationContext) ?: ""
        // Empty results stay uncached, so calls made during first use retry on later calls.
        if (value.isNotEmpty()) cachedCuid = value
        return value
    }

    @JvmStatic
    fun getModel(): String {
        return Build.MODEL ?: ""
    }

    @JvmStatic
    fun getManufacturer(): String {
        return Build.MANUFACTURER ?: ""
    }

    @JvmStatic
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE ?: ""
    }
}
