/*
 * Keeps a list of remembered enterprise login records as one JSON array string under a single key
 * in the app_user_logic preferences file. getAll reads and parses the whole array. expire, remove
 * and upsert each call getAll, change the list in memory, then pass the full list to persist,
 * which rewrites the stored string. Records are identified by the pair of domain and
 * identityUserId.
 */
package com.baidu.dumate.login.enterprise

import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONArray
import org.json.JSONObject

object EnterpriseAccountStore {

    /**
     * Same preferences file name that EnterpriseSession uses; the list has its own key inside it.
     */
    private const val FILE_USER_LOGIC = "app_user_logic"
    private const val KEY_ENTERPRISE_ACCOUNT_LIST = "key_enterprise_account_list"

    /**
     * One stored record. Its fields map one-to-one onto the JSON keys written by persist and read
     * by getAll; expired is set true only by expire and reset to false by upsert.
     */
    data class Entry(
        val domain: String,
        val identityUserId: String,
        val displayName: String,
        val tenantName: String,
        val sessionId: String,
        val lastUsedAt: Long,
        val expired: Boolean,
    )

    /**
     * 获取证书列表（跳过 identityUserId 为空的记录，按 lastUsedAt 降序）
     */
    fun getAll(): List<Entry> {
        /**
         * A missing key gives the empty default, and a null return is also turned into empty, so
         * both cases return the empty list below.
         */
        val json = SharedPrefsStore.getInstance().getString(
            FILE_USER_LOGIC, KEY_ENTERPRISE_ACCOUNT_LIST, ""
        ) ?: ""
        if (json.isEmpty()) {
            return emptyList()
        }
        return try {
            // optString, optLong and optBoolean give empty string, 0 and false for missing keys,
            // so partial records still parse. A non-object element or malformed text throws and is
            // caught below, which discards the whole list, not just the bad element.
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                array.getJSONObject(i).run {
                    // Records with a blank identityUserId are dropped after parsing, so the next
                    // persist removes them from storage. The rest are sorted newest first, e.g.
                    // lastUsedAt 100, 300, 200 becomes 300, 200, 100.
                    Entry(
                        domain = optString("domain"),
                        identityUserId = optString("identityUserId"),
                        displayName = optString("displayName"),
                        tenantName = optString("tenantName"),
                        sessionId = optString("sessionId"),
                        lastUsedAt = optLong("lastUsedAt"),
                        expired = optBoolean("expired", false),
                    )
                }
            }.filter { it.identityUserId.isNotBlank() }
                .sortedByDescending { it.lastUsedAt }
        } catch (e: Exception) {
            // Returning empty here means a following expire, remove or upsert persists a list
            // built from nothing, replacing the unreadable string.
            AppLogger.logError("EnterpriseAccountStore", "getAll parse failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * Writes entries in the given order without sorting or de-duplicating; the callers pass lists
     * derived from getAll.
     */
    fun persist(entries: List<Entry>) {
        try {
            val array = JSONArray()
            entries.forEach { entry ->
                val obj = JSONObject().apply {
                    put("domain", entry.domain)
                    put("identityUserId", entry.identityUserId)
                    put("displayName", entry.displayName)
                    put("tenantName", entry.tenantName)
                    put("sessionId", entry.sessionId)
                    put("lastUsedAt", entry.lastUsedAt)
                    put("expired", entry.expired)
                }
                array.put(obj)
            }
            SharedPrefsStore.getInstance().putString(
                FILE_USER_LOGIC, KEY_ENTERPRISE_ACCOUNT_LIST, array.toString()
            )
        } catch (e: Exception) {
            // Errors are only logged and the caller gets no signal; a failure before putString
            // leaves the previously stored string as it was.
            AppLogger.logError("EnterpriseAccountStore", "persist failed: ${e.message}")
        }
    }

    /**
     * 标记某条记录过期
     */
    fun expire(domain: String, identityUserId: String) {
        // A blank domain makes this a no-op. Otherwise every record matching both domain and
        // identityUserId is flagged expired, while lastUsedAt and order stay unchanged.
        if (domain.isBlank()) return
        val list = getAll().map { entry ->
            if (entry.domain == domain && entry.identityUserId == identityUserId) {
                entry.copy(expired = true)
            } else {
                entry
            }
        }
        persist(list)
    }

    /**
     * 移除某条证书记录
     */
    fun remove(domain: String, identityUserId: String) {
        // Unlike expire and upsert, there is no blank-domain guard. A blank domain removes records
        // whose stored domain is also blank, and removing an absent pair still rewrites the list.
        val list = getAll().filterNot {
            it.domain == domain && it.identityUserId == identityUserId
        }
        persist(list)
    }

    /**
     * 保存或更新证书记录，以 (domain, identityUserId) 为主键 upsert
     */
    fun upsert(
        domain: String,
        identityUserId: String,
        displayName: String,
        tenantName: String,
        sessionId: String,
    ) {
        // Same blank-domain guard as expire, so this method never creates a record with a blank
        // domain.
        if (domain.isBlank()) return
        val list = getAll().toMutableList()
        // The new record always gets the current time and expired=false, so saving an expired
        // account again revives it and moves it to the front.
        val entry = Entry(
            domain = domain,
            identityUserId = identityUserId,
            displayName = displayName,
            tenantName = tenantName,
            sessionId = sessionId,
            lastUsedAt = System.currentTimeMillis(),
            expired = false,
        )
        // Replaces the record in place when the key pair exists, otherwise appends it. The list is
        // then re-sorted, so the record stamped now ends up first.
        val existIndex = list.indexOfFirst {
            it.domain == domain && it.identityUserId == identityUserId
        }
        if (existIndex >= 0) {
            list[existIndex] = entry
        } else {
            list.add(entry)
        }
        persist(list.sortedByDescending { it.lastUsedAt })
    }
}
