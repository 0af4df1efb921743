/*
 * Stores the raw capsule bean list as one JSON string under a fixed store and key in
 * SharedPrefsStore, and reads it back. Both directions wrap their work in runCatching and log
 * failures, so callers get null or a no-op instead of an exception.
 */
package app.welcome.capsule

import com.baidu.dumate.bean.HomeCapsulesBean
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.JsonUtil
import com.google.gson.reflect.TypeToken

/**
 * 首页胶囊清单的本地缓存，以 JSON 形式保存。
 */
object HomeCapsulesCache {

    /**
     * Holds the full List<Capsule> type so that the element type is still available at runtime
     * when the JSON is parsed.
     */
    private val capsuleListType = object : TypeToken<List<HomeCapsulesBean.Capsule>>() {}.type

    fun loadCapsules(): List<HomeCapsulesBean.Capsule>? {
        return runCatching {
            val raw = SharedPrefsStore.getInstance().getString("dumate_drawer", "key_home_capsules")
            // runCatching is inline, so this return leaves loadCapsules directly. A missing or
            // empty value therefore yields null without a log entry.
            if (raw.isNullOrEmpty()) return null
            @Suppress("UNCHECKED_CAST")
            JsonUtil.fromJson<List<HomeCapsulesBean.Capsule>>(raw, capsuleListType)
        }.onFailure {
            AppLogger.e("HomeCapsulesCache", "read failed: ${it.message}")
        }.getOrNull()
    }

    fun saveCapsules(capsules: List<HomeCapsulesBean.Capsule>) {
        runCatching {
            // Writes under the same store name and key that loadCapsules reads, so the two pairs
            // must stay identical.
            SharedPrefsStore.getInstance()
                .putString("dumate_drawer", "key_home_capsules", JsonUtil.toJson(capsules))
        }.onFailure {
            AppLogger.e("HomeCapsulesCache", "write failed: ${it.message}")
        }
    }
}
