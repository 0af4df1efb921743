/*
 * Drives the home-screen recommendation carousel. It fetches recommendation items for the
 * remote-control or mobile mode and splits them into a pinned header card and rotating fill cards.
 * It then publishes a window of at most four cards through visibleCards. A coffee card can take
 * the header slot when no attribution-hit item exists. Its visibility needs a logged-out user, an
 * enabled flag and networkAvailable, and is mirrored in coffeeState. Each load or reset increments
 * epoch, and a coroutine whose captured epoch is stale drops its result, while paging only moves
 * offset and resetPage before publishVisibleCards rebuilds the window from cards.
 */
package com.baidu.dumate.conversation.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.baidu.dumate.R
import com.baidu.dumate.bean.RecommendQueryBean.Item
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.ActivityStatusRequest
import com.baidu.dumate.request.RecommendQueryRequest
import com.baidu.tzeditor.base.utils.NetUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import recommend.CoffeeEntryCache
import recommend.RecommendItem
import recommend.RecommendQueryCache
import recommend.isAttributionHit
import recommend.toRecommendQuery

class RecommendQueryViewModel : ViewModel() {

    companion object {
        /**
         * Size of the visible window; when a header card is shown it takes one of these slots,
         * leaving three for rotation.
         */
        private const val MAX_ITEMS = 4

        /**
         * itemId -1 lets replaceCoffeeCard find the coffee card inside cards; title and tag are
         * the fallbacks when no fetched text exists.
         */
        private val DEFAULT_COFFEE = RecommendItem(
            itemId = -1L,
            title = "免费领咖啡",
            subtitle = "",
            tag = "3人组队成功，0元喝咖啡",
            display = "mobile",
            iconRes = R.drawable.img_welcome_coffee_activity,
            cmd = null,
        )

        /**
         * Mode string sent with every recommendation query, derived only from the boolean.
         */
        private fun queryMode(remoteMode: Boolean) = if (remoteMode) "remote_control" else "mobile"
    }

    private val repository = RecommendQueryRequest()
    // 归因命中的推荐项，命中首位置顶。
    private var recommendedItems: List<Item> = emptyList()
    // 其余推荐项，做轮播补位。
    private var otherItems: List<Item>? = null
    // 归因命中项被清空后，下次翻页时是否需要重建渲染队列。
    private var pendingReset = false
    // 渲染队列。
    private var cards: List<RecommendItem> = emptyList()
    // 轮播分页偏移。
    private var offset = 0
    // 当前页是否显示头部卡片。
    private var resetPage = false
    /**
     * Network result held back because cached cards were already on screen; restoreFromPending
     * applies it only if its mode still equals requestedRemote.
     */
    private var pendingItems: List<Item>? = null
    private var pendingRemoteMode: Boolean? = null
    /**
     * Set from the restored snapshot or the status fetch; it is only one of the three conditions
     * checked by isCoffeeVisible.
     */
    private var coffeeEnabled = false
    private var coffeeTitle: String? = null
    private var coffeeSubtitle: String? = null
    /**
     * Window of at most MAX_ITEMS cards; an empty list whenever cards is empty.
     */
    private val _visibleCards = MutableStateFlow<List<RecommendItem>>(emptyList())
    val visibleCards = _visibleCards.asStateFlow()
    private val _coffeeState = MutableStateFlow(CoffeeState(false, DEFAULT_COFFEE.title, DEFAULT_COFFEE.tag))
    val coffeeState = _coffeeState.asStateFlow()
    // 当前渲染的远控模式，根据模式判断是否需要重新拉取推荐项
    private var requestedRemote: Boolean? = null
    // 正在请求中的远控模式，避免重复并发请求
    private var activeRemoteMode: Boolean? = null
    // 递增的请求版本号，每次请求或重置时 +1；请求结果若版本号过时则丢弃。
    private var epoch = 0
    // 已读取过本地缓存的远控模式，每种模式只读取一次缓存
    private var recommendedHistories = mutableSetOf<Boolean>()
    // 当前网络是否可用
    private var networkAvailable = NetUtils.isNetworkAvailable()
    /**
     * Pending delayed switch of networkAvailable to false; cancelHide cancels it.
     */
    private var hideJob: Job? = null
    private var loginCallback: LoginManager.LoginReadyListener? = null
    private var logoutCallback: LoginManager.LogoutListener? = null

    /**
     * The cached snapshot is restored only when login is ready and the user is logged out. The
     * listeners re-sync coffee status on login-ready and logout, and are kept so onCleared can
     * remove them.
     */
    init {
        if (LoginManager.isReady() && isNotLoggedIn()) {
            CoffeeEntryCache.read()?.let(::restoreSnapshot)
        }
        loginCallback = LoginManager.addReadyListener(false) { syncCoffeeStatus() }
        logoutCallback = LoginManager.addLogoutListener { syncCoffeeStatus() }
    }

    private fun isNotLoggedIn() = !LoginManager.isLoggedIn()

    /**
     * The coffee card counts as a header only while all three conditions hold, so a login or
     * network change alters header count and slot math.
     */
    private fun isCoffeeVisible(): Boolean {
        return isNotLoggedIn() && coffeeEnabled && networkAvailable
    }

    fun isCoffeeActive(): Boolean = isCoffeeVisible()

    private fun getCoffeeTitle(): String = coffeeTitle ?: DEFAULT_COFFEE.title

    private fun getCoffeeSubtitle(): String = coffeeSubtitle ?: DEFAULT_COFFEE.tag

    /**
     * copy keeps itemId -1, so the card stays findable by replaceCoffeeCard.
     */
    private fun buildCoffeeCard() = DEFAULT_COFFEE.copy(title = getCoffeeTitle(), tag = getCoffeeSubtitle())

    /**
     * 根据当前状态计算可用占位位数。
     * 最多容纳 [MAX_ITEMS] 个条目，去掉头部占位后剩余位数。
     */
    private fun getFreeSlots() = MAX_ITEMS - getHeaderCount()

    // 当前头部占位数量。
    private fun getHeaderCount() = if (recommendedItems.isEmpty() && !isCoffeeVisible()) {
        0
    } else {
        1
    }

    // 应用推荐项，并从第一页开始展示。
    private fun applyRecommendations(items: List<Item>) {
        // offset 0 with resetPage true shows the header card plus the first rotation page.
        splitItems(items)
        offset = 0
        resetPage = true
        publishVisibleCards()
    }

    // 拆分推荐项，归因命中项用于头部，其余项用于轮播补位。
    private fun splitItems(items: List<Item>) {
        val hits = items.filter { it.isAttributionHit() }
        val others = items.filterNot { it.isAttributionHit() }
        otherItems = others
        // An empty hit list keeps the previous header items, so only clearRecommendations or
        // refreshPage can drop them.
        if (hits.isNotEmpty()) {
            recommendedItems = hits
        }

        val headerCards = recommendedItems.map(Item::toRecommendQuery)
        val otherCards = others.map(Item::toRecommendQuery)
        // 有归因命中项时置于队首；否则咖啡卡片可见时置于队首。
        cards = if (headerCards.isNotEmpty()) {
            headerCards + otherCards
        } else if (isCoffeeVisible()) {
            listOf(buildCoffeeCard()) + otherCards
        } else {
            otherCards
        }
    }

    /**
     * Drops any held network result. If a header existed, it is cleared and pendingReset is set so
     * the next refreshPage or restoreFromPending knows the queue was rebuilt without it.
     */
    fun clearRecommendations() {
        pendingItems = null
        pendingRemoteMode = null
        if (recommendedItems.isNotEmpty()) {
            recommendedItems = emptyList()
            pendingReset = true
            restoreOtherItems()
        }
        refreshFirstCard()
    }

    // 清空归因命中项，使进行中的请求失效，并翻到下一页。
    fun refreshPage() {
        // needHeader is true if a header was just removed here or earlier by clearRecommendations;
        // the queue is then rebuilt from otherItems, which also resets offset to 0.
        val needHeader = recommendedItems.isNotEmpty() || pendingReset
        pendingReset = false
        recommendedItems = emptyList()
        otherItems?.let {
            if (needHeader) applyRecommendations(it)
        }
        if (cards.isEmpty()) return
        // Invalidates any in-flight load so it cannot overwrite the page being turned to.
        epoch++
        activeRemoteMode = null
        resetPage = true
        // E.g. 7 cards with a header: cycle 6, free slots 3, so offset goes 0, 3, 0.
        offset = (offset + getFreeSlots()) % getCycleLength()
        publishVisibleCards()
    }

    /**
     * Republishes only when a header exists and the first visible card differs from cards[0];
     * resetPage brings the header back without moving offset.
     */
    fun refreshFirstCard() {
        if (getHeaderCount() == 0) return
        val firstCard = cards.firstOrNull() ?: return
        if (_visibleCards.value.firstOrNull() == firstCard) return
        resetPage = true
        publishVisibleCards()
    }

    // 以当前模式请求归因命中的推荐项，并立即应用。
    fun loadHitRecommendations() {
        // Falls back from the rendered mode to the in-flight mode, then to mobile.
        val remoteMode = requestedRemote ?: activeRemoteMode ?: false
        epoch++
        val myEpoch = epoch
        activeRemoteMode = remoteMode
        viewModelScope.launch {
            try {
                val hit = repository.queryRecommendations(queryMode(remoteMode), "hit")
                // A newer load or reset happened meanwhile, so this result is discarded.
                if (myEpoch != epoch) return@launch
                applyRecommendations(hit)
                pendingItems = null
                pendingRemoteMode = null
                requestedRemote = remoteMode
                activeRemoteMode = null
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                // Failure clears the in-flight mode only if no newer request owns it.
                if (myEpoch == epoch) activeRemoteMode = null
            }
        }
    }

    fun loadRecommendations(remoteMode: Boolean) {
        // Skips when this mode is already rendered or already being requested.
        if (requestedRemote == remoteMode) return
        if (activeRemoteMode == remoteMode) return
        activeRemoteMode = remoteMode
        syncCoffeeStatus()

        epoch++
        val myEpoch = epoch
        viewModelScope.launch {
            var showed = false
            // add returns true only the first time per mode, so the local cache is read once per
            // mode for this ViewModel.
            if (recommendedHistories.add(remoteMode)) {
                val cachedItems = withContext(Dispatchers.IO) {
                    RecommendQueryCache.readItems(remoteMode)
                }
                // 版本号过时则不展示缓存，但仍继续请求网络
                if (myEpoch == epoch && !cachedItems.isNullOrEmpty()) {
                    applyRecommendations(cachedItems)
                    // showed is true only if the cache actually produced visible cards.
                    showed = visibleCards.value.isNotEmpty()
                }
            }
            try {
                val items = repository.queryRecommendations(queryMode(remoteMode))
                // Stale results are neither cached nor shown.
                if (myEpoch != epoch) return@launch
                withContext(Dispatchers.IO) {
                    RecommendQueryCache.writeItems(items, remoteMode)
                }
                // If cached cards are showing, fresh items wait in pending instead of replacing
                // the current page.
                if (!showed) {
                    applyRecommendations(items)
                    pendingItems = null
                    pendingRemoteMode = null
                } else {
                    pendingItems = items
                    pendingRemoteMode = remoteMode
                }
                requestedRemote = remoteMode
                activeRemoteMode = null
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                if (myEpoch == epoch) activeRemoteMode = null
            }
        }
    }

    /**
     * 使进行中的请求失效，并清空已请求和请求中的远控模式。
     * [preferFallback] 为 true 时立即按 [remoteMode] 重新请求。
     */
    fun resetAndLoad(remoteMode: Boolean, preferFallback: Boolean) {
        // Clearing both modes removes the early returns in loadRecommendations, so the next call
        // for any mode requests again.
        epoch++
        requestedRemote = null
        activeRemoteMode = null
        if (preferFallback) {
            loadRecommendations(remoteMode)
        }
    }

    private fun setNetworkAvailable(available: Boolean) {
        // A no-op when unchanged; otherwise cards are rebuilt because coffee visibility depends on
        // network state.
        if (networkAvailable == available) return
        networkAvailable = available
        if (available) resetPage = true
        restoreOtherItems()
        pushCoffeeState()
    }

    /**
     * Each call restarts the 2000 ms timer before the network is marked unavailable.
     */
    fun scheduleHide() {
        hideJob?.cancel()
        hideJob = viewModelScope.launch {
            delay(2000)
            setNetworkAvailable(false)
        }
    }

    fun cancelHide() {
        hideJob?.cancel()
        hideJob = null
        // Restores availability immediately and re-fetches coffee status.
        setNetworkAvailable(true)
        syncCoffeeStatus()
    }

    fun advancePage() {
        val all = getDisplayCards()
        if (all.isEmpty()) return
        // 显示头部卡片时按剩余位数翻页，否则按整页翻页。
        val step = if (resetPage) getFreeSlots() else minOf(MAX_ITEMS, all.size)
        resetPage = false
        offset = (offset + step) % all.size
        publishVisibleCards()
    }

    // 翻页；若有同一模式下待应用的网络推荐项，先应用再翻页。
    fun restoreFromPending() {
        if (cards.isEmpty()) return
        pendingReset = false
        val cached = pendingItems
        val cachedRemote = pendingRemoteMode
        // Pending items from another mode are ignored and a normal page turn is done.
        if (cached != null && cachedRemote != null && cachedRemote == requestedRemote) {
            pendingItems = null
            pendingRemoteMode = null
            applyRecommendations(cached)
            // applyRecommendations reset offset to 0; with a header the step moves past the first
            // free slots, without one the new first page stays.
            if (isCoffeeVisible() || recommendedItems.isNotEmpty()) advancePage()
            return
        }
        advancePage()
    }

    /**
     * Rebuilds cards from the fill items so coffee visibility changes take effect; offset is left
     * as is.
     */
    private fun restoreOtherItems() {
        otherItems?.let {
            splitItems(it)
            publishVisibleCards()
        }
    }

    private fun syncCoffeeStatus() {
        viewModelScope.launch {
            var result: ActivityStatusRequest.Result? = null
            // Status is fetched only when login is ready and the user is logged out; a failure
            // leaves result null.
            if (LoginManager.isReady() && isNotLoggedIn()) {
                try {
                    result = ActivityStatusRequest().fetchStatus("coffee_2026", null)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    result = null
                }
            }

            val newTitle = result?.config?.title
            val newSubtitle = result?.config?.subtitle
            var visualChanged = false
            // Blank or unchanged text is ignored, so earlier custom text survives a missing
            // config.
            if (newTitle != null && newTitle.isNotBlank() && newTitle != coffeeTitle) {
                coffeeTitle = newTitle
                visualChanged = true
            }
            if (newSubtitle != null && newSubtitle.isNotBlank() && newSubtitle != coffeeSubtitle) {
                coffeeSubtitle = newSubtitle
                visualChanged = true
            }
            if (visualChanged) replaceCoffeeCard()

            // A logged-in or not-ready state forces false; a failed fetch yields null and leaves
            // coffeeEnabled unchanged.
            val enabled = if (LoginManager.isReady() && isNotLoggedIn()) {
                result?.enabled
            } else {
                false
            }
            if (enabled != null && enabled != coffeeEnabled) {
                // Becoming enabled sets resetPage so the new coffee header is shown on the next
                // publish.
                if (enabled) {
                    resetPage = true
                }
                coffeeEnabled = enabled
                restoreOtherItems()
            }

            // The snapshot is saved only after a successful fetch while logged out; init reads it
            // back.
            if (result != null && isNotLoggedIn()) {
                CoffeeEntryCache.write(
                    CoffeeEntryCache.Snapshot(
                        enabled = result.enabled,
                        title = coffeeTitle,
                        subtitle = coffeeSubtitle,
                    ),
                )
            }
            pushCoffeeState()
        }
    }

    /**
     * Only the coffee state flow is updated; cards are rebuilt later by restoreOtherItems or a new
     * load.
     */
    private fun restoreSnapshot(snapshot: CoffeeEntryCache.Snapshot) {
        coffeeEnabled = snapshot.enabled
        coffeeTitle = snapshot.title
        coffeeSubtitle = snapshot.subtitle
        pushCoffeeState()
    }

    private fun replaceCoffeeCard() {
        val newCoffee = buildCoffeeCard()
        // Nothing to replace when the text equals the defaults.
        if (newCoffee == DEFAULT_COFFEE) return
        val index = cards.indexOfFirst { it.itemId == DEFAULT_COFFEE.itemId }
        if (index < 0) return
        cards = cards.toMutableList().apply { this[index] = newCoffee }
        publishVisibleCards()
    }

    private fun pushCoffeeState() {
        _coffeeState.value = CoffeeState(isCoffeeVisible(), getCoffeeTitle(), getCoffeeSubtitle())
    }

    /**
     * 当前可轮播的卡片（去掉头部占位），用于轮播列表。
     */
    private fun getDisplayCards(): List<RecommendItem> =
        if (getHeaderCount() > 0) cards.drop(getHeaderCount()) else cards

    // 轮播取模的长度，至少为 1。
    private fun getCycleLength() = maxOf(1, cards.size - getHeaderCount())

    /**
     * E.g. 6 display cards, header shown, window 3, offset 4: the window is the header then
     * display items 4, 5, 0.
     */
    private fun publishVisibleCards() {
        if (cards.isEmpty()) {
            _visibleCards.value = emptyList()
            return
        }

        val header = if (resetPage && getHeaderCount() > 0) listOf(cards.first()) else emptyList()
        val display = getDisplayCards()
        val windowSize = MAX_ITEMS - header.size
        _visibleCards.value = if (display.size <= windowSize) {
            header + display
        } else {
            header + List(windowSize) { display[(offset + it) % display.size] }
        }
    }

    /**
     * Removes both LoginManager listeners registered in init and cancels the repository request.
     */
    override fun onCleared() {
        super.onCleared()
        loginCallback?.let { LoginManager.removeReadyListener(it) }
        logoutCallback?.let { LoginManager.removeLogoutListener(it) }
        repository.cancelRequest()
    }

    /**
     * Snapshot of whether the coffee entry is visible and the text it shows.
     */
    data class CoffeeState(val enabled: Boolean, val title: String, val subtitle: String)
}
