package privacy

import com.baidu.dumate.store.SharedPrefsStore

/**
 * Whether the user has agreed to the privacy policy. The agreement is the "first_use" flag of the
 * "app_user_logic" store, the flag every other part of the app reads: it defaults to true and
 * turns false once the user has agreed.
 */
object PrivacyState {

    private const val GROUP = "app_user_logic"
    private const val KEY_FIRST_USE = "first_use"

    @JvmStatic
    fun hasUsedBefore(): Boolean =
        SharedPrefsStore.getInstance().getBoolean(GROUP, KEY_FIRST_USE, true) == false

    @JvmStatic
    fun acceptPrivacy() {
        SharedPrefsStore.getInstance().put(GROUP, KEY_FIRST_USE, false)
    }
}
