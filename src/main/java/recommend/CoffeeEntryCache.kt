/*
 * Stores one coffee-entry snapshot as JSON under a single preferences key and reads it back. read
 * returns null for a missing or empty value and for any parse failure, which it logs. write
 * overwrites the stored JSON and logs on failure instead of throwing.
 */
package recommend

import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.JsonUtil

/**
 * "我的咖啡"快捷入口本地快照缓存。
 *
 * - [read] 读取本地快照，[write] 覆盖快照；
 * - 快照只存 enabled + title + subtitle。
 */
object CoffeeEntryCache {

    private const val TAG = "CoffeeEntryCache"

    private const val SP_NAME = "dumate_drawer"
    private const val KEY_SNAPSHOT = "key_coffee_entry"

    data class Snapshot(
        val enabled: Boolean,
        val title: String?,
        val subtitle: String?
    )

    /** 读本地快照；无快照或解析异常时返回 null。 */
    fun read(): Snapshot? {
        return try {
            // The elvis return exits read directly from inside the try block.
            val raw = SharedPrefsStore.getInstance().readString(SP_NAME, KEY_SNAPSHOT) ?: return null
            if (raw.isEmpty()) null else JsonUtil.fromJson(raw, Snapshot::class.java)
        } catch (e: Throwable) {
            AppLogger.warn(TAG, "read failed: ${e.message}")
            null
        }
    }

    /** 刷新快照；失败只记录日志。 */
    fun write(snapshot: Snapshot) {
        try {
            val raw = JsonUtil.toJson(snapshot)
            // Each write replaces the whole previous snapshot; no fields are merged.
            SharedPrefsStore.getInstance().putString(SP_NAME, KEY_SNAPSHOT, raw)
        } catch (e: Throwable) {
            AppLogger.warn(TAG, "write failed: ${e.message}")
        }
    }
}
