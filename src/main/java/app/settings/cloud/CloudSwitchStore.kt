/*
 * Stores cloud values as "1" or "0" in SharedPrefsStore group app_user_logic under
 * cloud_switch_<key>; any other stored string reads back as null. getLocalValue always returns
 * null and setLocalOverride does nothing, so items resolve from the cloud value or their default.
 */
package app.settings.cloud

import com.baidu.dumate.store.SharedPrefsStore

internal object CloudSwitchStore {

    fun getCloudValue(key: String): Boolean? {
        return readCloudFlag(
            group = "app_user_logic",
            name = "cloud_switch_$key"
        )
    }

    fun getLocalValue(key: String): Boolean? {
        return null
    }

    fun writeCloudValue(key: String, value: Boolean?) {
        SharedPrefsStore.getInstance().putString(
            "app_user_logic",
            "cloud_switch_$key",
            toStoredString(value)
        )
    }

    fun setLocalOverride(key: String, value: Boolean?) = Unit

    private fun readCloudFlag(group: String, name: String): Boolean? {
        return when (SharedPrefsStore.getInstance().getString(group, name, "")) {
            "1" -> true
            "0" -> false
            else -> null
        }
    }

    private fun toStoredString(value: Boolean?): String {
        return when (value) {
            // readCloudFlag maps this stored value back to null.
            null -> ""
            true -> "1"
            false -> "0"
        }
    }
}
