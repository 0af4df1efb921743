/*
 * Caches two attribution values from the "app_user_logic" preferences in memory and holds at most
 * one pending H5 event for a single hand-off. Each getter reads preferences lazily and keeps only
 * non-null results, so a missing value is read again on every call until one appears.
 */
package attribution

import com.baidu.dumate.store.SharedPrefsStore
import java.util.concurrent.atomic.AtomicReference

/**
 * 进程级归因状态缓存。
 *
 * 读取 SP "adv_tracking_attribution_status" / "adv_tracking_first_card"，
 * 首次读到非空值后在内存中缓存，之后的读取不再重复读 SP。
 */
object AttributionState {

    val instance: AttributionState get() = this

    /** 暂存的待领取 H5 事件。 */
    data class PendingH5Event(
        val type: String,
        val value: String,
        val scene: String,
    )

    @Volatile
    private var attributionStatus: String? = null

    @Volatile
    private var firstCard: String? = null

    private val pendingEvent = AtomicReference<PendingH5Event?>(null)

    fun getAttributionStatus(): String? {
        // The volatile field is copied into a local so that one call checks and returns the same
        // value, even if another thread writes the field meanwhile.
        var cached = attributionStatus
        if (cached == null) {
            cached = readConfig("adv_tracking_attribution_status")
            if (cached != null) attributionStatus = cached
        }
        return cached
    }

    fun getFirstCard(): String? {
        var cached = firstCard
        if (cached == null) {
            cached = readConfig("adv_tracking_first_card")
            if (cached != null) firstCard = cached
        }
        return cached
    }

    fun setPendingEvent(event: PendingH5Event) {
        // Replaces any event not yet taken; because takePendingEvent uses getAndSet, only one
        // caller ever receives a given event.
        pendingEvent.set(event)
    }

    /** 返回并清空 pending event；无 pending 时返回 null。 */
    fun takePendingEvent(): PendingH5Event? = pendingEvent.getAndSet(null)

    /** 从 "app_user_logic" SP 读取配置；值为空或读取异常时返回 null。 */
    fun readConfig(key: String): String? = try {
        // The empty default plus takeIf turns both absent and empty values into null, which keeps
        // the getters from caching them.
        SharedPrefsStore.getInstance().getString(
            "app_user_logic",
            key,
            "",
        ).takeIf { !it.isNullOrEmpty() }
    } catch (e: Throwable) {
        // Catching Throwable means store errors also surface as null, so callers cannot tell them
        // apart from a missing value.
        null
    }
}
