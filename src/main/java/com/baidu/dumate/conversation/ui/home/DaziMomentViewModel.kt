/*
 * Keeps the rotating carousel of moment cards for the home screen. Cards come from a local cache
 * and then the network, and an optional pinned card can lead the visible window of four. Paging
 * methods move a shared rotation index over the card pool and call refreshDisplay, which publishes
 * the window through displayCards. The step size and whether the pinned card shows both depend on
 * fullStep. startInitialLoad should run first.
 */
package com.baidu.dumate.conversation.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.homepage.DaziCard
import homepage.NetworkNoiseFilter
import com.baidu.dumate.bean.HomepageMomentCardsBean
import com.baidu.dumate.request.HomepageMomentCardsRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min

class DaziMomentViewModel : ViewModel() {
    private var pinnedCard: DaziCard? = null
    /**
     * rotation is the pool index where the window starts. fullStep marks that the last move was a
     * full page, which sets the step size and lets the pinned card lead the window.
     */
    private var rotation = 0
    private var fullStep = false
    private var initialLoadStarted = false
    private var fetchInFlight = false
    private val request = HomepageMomentCardsRequest()
    private var loadedCards: List<DaziCard> = emptyList()

    private val _displayCards = MutableStateFlow<List<DaziCard>>(emptyList())
    val displayCards = _displayCards.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading = _isLoading.asStateFlow()

    /**
     * With a pin, the pool is only the loaded cards, since the pinned card is drawn separately.
     */
    fun currentCards(): List<DaziCard> =
        if (pinnedCount > 0) loadedCards else allCards

    private val allCards: List<DaziCard>
        get() = if (loadedCards.isEmpty()) emptyList()
        else buildList { pinnedCard?.let { add(it) }; addAll(loadedCards) }

    private val pinnedCount: Int
        get() = if (loadedCards.isEmpty() || pinnedCard == null) 0 else 1

    private fun visibleStep(list: List<DaziCard>): Int =
        if (fullStep) pageStep else min(VISIBLE_COUNT, list.size)

    private fun refreshDisplay() {
        val pinned = if (fullStep && pinnedCount > 0) listOf(allCards[0]) else emptyList()
        val poolList = currentCards()
        val slots = VISIBLE_COUNT - pinned.size
        _displayCards.value = when {
            // A larger pool wraps. With 5 pool cards, rotation 3 and 3 slots, the window shows
            // indices 3, 4 and 0.
            poolList.size <= slots -> pinned + poolList
            else -> pinned + (0 until slots).map { poolList[(rotation + it) % poolList.size] }
        }
    }

    fun updatePinned(card: DaziCard?) {
        if (pinnedCard == card) return
        val prevEmpty = pinnedCard == null
        pinnedCard = card
        // Only going from no pin to a pin turns fullStep on. Swapping or clearing the pin leaves
        // fullStep unchanged.
        if (prevEmpty != (card == null) && card != null) fullStep = true
        refreshDisplay()
    }

    fun resetRotation() {
        rotation = 0
        fullStep = true
        refreshDisplay()
    }

    val pageStep: Int get() = VISIBLE_COUNT - if (pinnedCount > 0) 1 else 0
    val cardCount: Int get() = max(1, loadedCards.size)

    fun nextPage() {
        if (allCards.isEmpty()) return
        fullStep = true
        // The step is 3 with a pin, else 4, taken modulo the loaded count. With 10 cards and a
        // pin, rotation goes 0, 3, 6, 9, 2.
        rotation = (rotation + pageStep) % cardCount
        refreshDisplay()
    }

    fun prevPage() {
        val list = currentCards()
        if (list.isEmpty()) return
        fullStep = false
        // Steps back up to four and hides the pinned card. Rotation 2 over 10 cards becomes
        // floorMod(-2, 10) = 8.
        rotation = Math.floorMod(rotation - visibleStep(list), list.size)
        refreshDisplay()
    }

    fun syncFirstCard() {
        if (pinnedCount == 0) return
        val first = allCards.firstOrNull() ?: return
        // Redraws only when the pinned card is not already first, for example after prevPage
        // dropped it.
        if (_displayCards.value.firstOrNull() == first) return
        fullStep = true
        refreshDisplay()
    }

    /** 只执行一次：先读缓存展示，再请求网络数据。 */
    fun startInitialLoad() {
        if (initialLoadStarted) return
        initialLoadStarted = true
        viewModelScope.launch {
            val cached = withContext(Dispatchers.IO) { NetworkNoiseFilter.readCards() }
            if (cached != null) {
                loadedCards = cached.map { toDaziCard(it) }
                // Cached cards show at once, while isLoading stays true until the fetch ends.
                resetRotation()
            } else {
                _isLoading.value = false
            }
            // Rotation is reset after the fetch only when the cache gave nothing, so paging
            // through cached cards keeps its place.
            loadCards(loadedCards.isEmpty())
        }
    }

    /** 已有数据或请求进行中时不做任何事。 */
    fun startFallbackLoad() {
        if (loadedCards.isEmpty() && !fetchInFlight) {
            viewModelScope.launch { loadCards(true) }
        }
    }

    /**
     * 没有数据时补发加载，然后同步首张卡片。
     */
    fun ensureLoaded() {
        if (allCards.isEmpty()) startFallbackLoad()
        syncFirstCard()
    }

    private fun toDaziCard(card: HomepageMomentCardsBean.Card) = DaziCard(
        cardId = card.shareCode,
        title = card.title.ifBlank { card.summary },
        badge = card.fileType,
        coverUrl = card.coverUrl,
        achievementShow = card.achievementShow,
    )

    /** 下一屏将要展示的卡片；卡片数不超过一屏时为空。 */
    fun visibleWindow(): List<DaziCard> {
        val poolList = currentCards()
        if (poolList.size <= VISIBLE_COUNT) return emptyList()
        val step = visibleStep(poolList)
        // Previews the window after the next step. With 6 cards, rotation 0 and step 4, the
        // preview holds indices 4, 5, 0 and 1.
        val startIndex = (rotation + step) % poolList.size
        return List(VISIBLE_COUNT) {
            poolList[(startIndex + it) % poolList.size]
        }
    }

    private suspend fun loadCards(reset: Boolean) {
        // Stops a second call from starting a fetch while one is pending.
        if (fetchInFlight) return
        fetchInFlight = true
        try {
            val cards = request.fetchCards()
            withContext(Dispatchers.IO) { NetworkNoiseFilter.saveCards(cards) }
            loadedCards = cards.map { toDaziCard(it) }
            if (reset) resetRotation()
        } catch (ce: CancellationException) {
            throw ce
        } catch (_: Throwable) {
            // 请求失败：保留已有数据，rotation 不归零
        } finally {
            fetchInFlight = false
            _isLoading.value = false
        }
    }

    companion object {
        private const val VISIBLE_COUNT = 4
    }

    override fun onCleared() {
        super.onCleared()
        request.cancelRequests()
    }
}
