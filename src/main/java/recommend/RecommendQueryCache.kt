/*
 * Keeps the last list of recommendation bean items as JSON in one prefs file, under a separate key
 * for normal and remote-control mode, so the reader must pass the same flag as the writer. Each
 * write serializes the whole list under that key, and reads deserialize it back. Both directions
 * catch and log errors instead of throwing.
 */
package recommend

import com.baidu.dumate.bean.RecommendQueryBean
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.JsonUtil
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * 欢迎页推荐词持久化缓存（[SharedPrefsStore] 同步读写）。
 *
 * 普通模式与远程控制模式分别使用不同的 key 存储。
 */
object RecommendQueryCache {

    private const val PREF_FILE = "dumate_drawer"
    private const val KEY_NORMAL = "key_recommend_query"
    private const val KEY_REMOTE = "key_recommend_query_remote_control"

    /**
     * The TypeToken keeps the generic element type, which a plain class literal loses to erasure,
     * so Gson builds Item objects.
     */
    private val itemListType: Type = object : TypeToken<List<RecommendQueryBean.Item>>() {}.type

    fun getCacheKey(isRemoteControl: Boolean): String =
        if (isRemoteControl) KEY_REMOTE else KEY_NORMAL

    /** 同步读上一次缓存；从未写过或反序列化失败返回 null。 */
    fun readItems(isRemoteControl: Boolean): List<RecommendQueryBean.Item>? = runCatching {
        // An empty stored string counts as missing; a store or parse exception is logged and also
        // yields null.
        SharedPrefsStore.getInstance().getString(PREF_FILE, getCacheKey(isRemoteControl))
            ?.takeIf { it.isNotEmpty() }
            ?.let { JsonUtil.fromJson<List<RecommendQueryBean.Item>>(it, itemListType) }
    }.onFailure { AppLogger.log("RecommendQueryCache", "read failed: ${it.message}") }.getOrNull()

    /** 把本次 items 序列化写入缓存。失败仅记日志。 */
    fun writeItems(items: List<RecommendQueryBean.Item>, isRemoteControl: Boolean) {
        // Exceptions are swallowed after logging, so callers get no signal that the write failed.
        runCatching {
            SharedPrefsStore.getInstance()
                .putString(PREF_FILE, getCacheKey(isRemoteControl), JsonUtil.toJson(items))
        }.onFailure { AppLogger.log("RecommendQueryCache", "write failed: ${it.message}") }
    }
}
