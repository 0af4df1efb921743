/*
 * Persists a collapsed flag for the project section in shared preferences under a separate key per
 * account. Blank account ids read as expanded, and writes for them are skipped.
 */
package com.baidu.dumate.project

import com.baidu.dumate.store.SharedPrefsStore

internal object ProjectSectionStore {
    private const val MODULE_NAME = "app_user_logic"
    private const val PREFIX = "project_section_collapsed."

    fun isProjectSectionCollapsed(accountId: String): Boolean {
        val key = buildStorageKey(accountId) ?: return false
        return SharedPrefsStore.getInstance().decodeBoolean(MODULE_NAME, key, false)
    }

    fun setProjectSectionCollapsed(accountId: String, collapsed: Boolean) {
        val key = buildStorageKey(accountId) ?: return
        SharedPrefsStore.getInstance().encodeBoolean(MODULE_NAME, key, collapsed)
    }

    // Blank account ids have no storage key.
    fun buildStorageKey(accountId: String): String? {
        // Trimming makes " a " and "a" share one key.
        val normalizedAccountId = accountId.trim().takeIf { it.isNotEmpty() } ?: return null
        return PREFIX + normalizedAccountId
    }
}
