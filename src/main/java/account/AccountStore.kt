package account

import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.sapi2.SapiAccount
import org.json.JSONArray
import org.json.JSONObject

/**
 * Personal accounts that have completed a login on this device, newest first, kept so the account
 * switch sheet can switch back to one with its bduss. An entry whose session failed is kept but
 * marked expired.
 */
class AccountStore private constructor() {

    data class AccountEntry(val uid: String, val account: SapiAccount, val expired: Boolean)

    /** Saving an account already stored replaces it, clears its expired mark and moves it first. */
    @Synchronized
    fun saveAccount(account: SapiAccount?) {
        val uid = account?.uid
        if (uid.isNullOrEmpty()) return
        write(listOf(AccountEntry(uid, account, false)) + getAll().filter { it.uid != uid })
    }

    @Synchronized
    fun getAll(): List<AccountEntry> {
        val raw = SharedPrefsStore.getInstance().getString(FILE_USER_LOGIC, KEY_ACCOUNTS, "")
        if (raw.isNullOrEmpty()) return emptyList()
        return try {
            val array = JSONArray(raw)
            (0 until array.length()).map { i ->
                val json = array.getJSONObject(i)
                val account = SapiAccount().apply {
                    uid = json.optString("uid")
                    bduss = json.optString("bduss")
                    displayname = json.optString("displayname")
                    username = json.optString("username")
                }
                AccountEntry(account.uid, account, json.optBoolean("expired"))
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    @Synchronized
    fun markExpired(uid: String?) {
        write(getAll().map { if (it.uid == uid) it.copy(expired = true) else it })
    }

    @Synchronized
    fun remove(uid: String?) {
        write(getAll().filter { it.uid != uid })
    }

    private fun write(entries: List<AccountEntry>) {
        val array = JSONArray()
        entries.forEach { entry ->
            array.put(JSONObject().apply {
                put("uid", entry.uid)
                put("bduss", entry.account.bduss.orEmpty())
                put("displayname", entry.account.displayname.orEmpty())
                put("username", entry.account.username.orEmpty())
                put("expired", entry.expired)
            })
        }
        SharedPrefsStore.getInstance().putString(FILE_USER_LOGIC, KEY_ACCOUNTS, array.toString())
    }

    companion object {
        private const val FILE_USER_LOGIC = "app_user_logic"
        private const val KEY_ACCOUNTS = "key_personal_accounts"

        @JvmStatic
        val instance = AccountStore()
    }
}
