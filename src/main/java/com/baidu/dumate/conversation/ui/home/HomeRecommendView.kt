/*
 * Lays out recommendation entries, card entries or loading skeletons as a two-column grid of
 * horizontal rows inside recommendList, and fades that content in and out. bindItems, bindCards
 * and showSkeletons each rebuild the rows and share currentItems, cells and renderedCount to skip
 * work when the same input arrives again. bindCards can also rebind existing cells in place. Card
 * covers load through Glide at the first cell's measured size, with a 1/16-size copy for the badge
 * backdrop. While faded, touchBlocked makes the view swallow touch-downs on its content and report
 * them through onContentTouchWhileFaded.
 */
package com.baidu.dumate.conversation.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import app.homepage.DaziCard
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.view.MediaLoadingView
import com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import recommend.RecommendItem

/**
 * 会话首页两列推荐条目与搭子卡片展示控件。
 */
class HomeRecommendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Reporter {
    }

    companion object {
        /**
         * Converted to pixels by screen density in each bind method; at density 2.75 this gives
         * 22px between rows and between columns.
         */
        private const val ITEM_GAP_DP = 8
    }

    /**
     * Holds one card cell's views plus the card currently bound to it. Deferred callbacks compare
     * card.cardId to tell whether the cell still shows the card they were scheduled for.
     */
    private class Cell(
        val root: ExposureLinearLayout,
        val previewImage: ImageView,
        val shimmerView: MediaLoadingView,
        val badgeView: TextView,
        val badgeBlurView: ImageView,
    ) {
        var card: DaziCard? = null
    }

    /**
     * The Int passed to the item callbacks is the exposure ordinal from bindItems, or -1 for
     * category entries.
     */
    var onItemClick: ((RecommendItem, Int) -> Unit)? = null
    var onItemExposure: ((RecommendItem, Int) -> Unit)? = null
    var onDaziItemExposure: ((DaziCard, Int) -> Unit)? = null
    var onDaziItemClick: ((DaziCard, Int) -> Unit)? = null
    var onRefreshClick: (() -> Unit)? = null
    /**
     * Supplies cards whose covers preloadCards fetches ahead of time; it is queried only once
     * cells have a measured preview size.
     */
    var onRequestUpcomingCards: (() -> List<DaziCard>)? = null
    /**
     * The last list bound by bindItems or bindCards, compared with == so an equal list skips a
     * rebuild. It is cleared by hideRecommendations and showSkeletons so the next bind always
     * rebuilds.
     */
    private var currentItems: List<*>? = null
    var onContentTouchWhileFaded: (() -> Unit)? = null
    /**
     * Set by animateAlpha as soon as a fade starts and cleared by restoreAlpha; the two touch
     * overrides read it.
     */
    private var touchBlocked = false

    /** 推荐列表、刷新按钮，以及参与淡入淡出的视图（刷新按钮、推荐列表、存在的运营入口） */
    private val recommendList: LinearLayout
    private val refreshButton: View
    /**
     * listOfNotNull drops any entrance view the inflated layout does not contain, so fading and
     * hit-testing cover only the views that exist.
     */
    private val animatedViews: List<View>

    /**
     * Filled only by bindCards. bindItems and skeletons leave it empty, so cover sizing and
     * preloading find no first cell and do nothing.
     */
    private var cells: List<Cell> = emptyList()
    /**
     * Skeleton count currently shown, or -1 when something else is shown, so the next
     * showSkeletons call always rebuilds.
     */
    private var renderedCount: Int = -1

    init {
        orientation = VERTICAL
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.view_chat_home_recommend, this, true)
        recommendList = findViewById(R.id.recommendList)
        refreshButton = findViewById(R.id.btnRefresh)
        animatedViews = listOfNotNull(
            refreshButton,
            recommendList,
            findViewById<View>(R.id.bonus_op_entrance),
            findViewById<View>(R.id.signin_op_entrance),
            findViewById<View>(R.id.growth_op_entrance),
        )
        refreshButton.setOnClickListener { onRefreshClick?.invoke() }
    }

    // ===== 公开 API =====

    var reporter: Reporter?
        get() = null
        set(value) {}

    /**
     * An empty list hides the section instead of drawing an empty grid.
     */
    fun bindItems(items: List<RecommendItem>) {
        if (items.isEmpty()) {
            hideRecommendations()
            return
        }
        // currentItems may hold a card list from bindCards; list equality then compares elements
        // and fails, so the rows are rebuilt.
        if (items == currentItems) {
            return
        }
        currentItems = items
        // Clears cells so later card-only logic cannot act on views that removeAllViews is about
        // to detach.
        resetCells()
        refreshButton.visibility = View.VISIBLE
        recommendList.visibility = View.VISIBLE

        val inflater = LayoutInflater.from(context)
        val itemCount = items.size
        recommendList.removeAllViews()
        val gapPx = (resources.displayMetrics.density * ITEM_GAP_DP).toInt()
        // Rounds up so an odd count gets a half-filled last row: 5 items give 3 rows.
        val rowCount = (itemCount + 1) / 2

        // 曝光序号从 1 递增，itemId 为 -1L 的条目序号为 -1
        var primaryOrdinal = 0
        for (rowIndex in 0 until rowCount) {
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                clipChildren = false
                clipToPadding = false
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    if (rowIndex > 0) {
                        topMargin = gapPx
                    }
                }
            }

            for (columnIndex in 0 until 2) {
                val index = rowIndex * 2 + columnIndex
                if (index < itemCount) {
                    val item = items[index]
                    val isCategoryCard = item.itemId == -1L
                    // Category entries (itemId -1) get -1 and do not consume an ordinal. For ids
                    // [5, -1, 7] the ordinals are 1, -1, 2.
                    val exposeIndex = if (isCategoryCard) -1 else ++primaryOrdinal
                    val itemView = inflater.inflate(
                        R.layout.item_chat_home_recommend,
                        row,
                        false
                    ) as ExposureLinearLayout
                    itemView.setBackgroundResource(
                        if (item.isAttributionHit) {
                            R.drawable.bg_recommend_query_attribution_hit
                        } else {
                            R.drawable.bg_chat_home_recommend_pill
                        }
                    )

                    val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
                    val tvTag = itemView.findViewById<TextView>(R.id.tvTag)
                    val tvDisplay = itemView.findViewById<TextView>(R.id.tvDisplay)

                    ivIcon.setImageDrawable(GlowIconDrawable(context, item.iconRes))
                    tvTag.text = item.tag
                    tvDisplay.text = item.display

                    // Both listeners capture this item and ordinal, so click and exposure
                    // callbacks report the same position.
                    itemView.setOnClickListener { onItemClick?.invoke(item, exposeIndex) }
                    itemView.onExposureStateChangeListener = { isExposure ->
                        if (isExposure) {
                            onItemExposure?.invoke(item, exposeIndex)
                        }
                    }

                    val params = createCellParams(columnIndex, gapPx, LayoutParams.WRAP_CONTENT)
                    row.addView(itemView, params)
                } else {
                    // An empty weighted filler keeps the lone last item at half width instead of
                    // stretching across the row.
                    row.addView(
                        View(context),
                        createCellParams(columnIndex, gapPx, LayoutParams.WRAP_CONTENT)
                    )
                }
            }

            recommendList.addView(row)
        }
    }

    /**
     * Cards share the grid logic of bindItems but keep a Cell per card so later lists of the same
     * size can be rebound without rebuilding views.
     */
    fun bindCards(cards: List<DaziCard>) {
        if (cards.isEmpty()) {
            hideRecommendations()
            return
        }
        if (cards == currentItems) {
            return
        }

        refreshButton.visibility = View.VISIBLE
        recommendList.visibility = View.VISIBLE
        // isSameCards fails only on a size mismatch; otherwise it has already rebound every cell
        // in place. Only a cover preload remains to do.
        if (isSameCards(cards)) {
            currentItems = cards
            preloadCards()
            return
        }
        currentItems = cards
        // Resets the skeleton count so a later showSkeletons call rebuilds even with the previous
        // count.
        renderedCount = -1

        // 卡片序号从 1 递增，dazi_coffee_activity 卡片不递增序号
        val ranks = computeRanks(cards)
        val inflater = LayoutInflater.from(context)
        val newCells = ArrayList<Cell>(cards.size)
        val cardCount = cards.size
        recommendList.removeAllViews()
        val gapPx = (resources.displayMetrics.density * ITEM_GAP_DP).toInt()
        val rowCount = (cardCount + 1) / 2

        for (rowIndex in 0 until rowCount) {
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                clipChildren = false
                clipToPadding = false
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    if (rowIndex > 0) topMargin = gapPx
                }
            }

            for (columnIndex in 0 until 2) {
                val cardIndex = rowIndex * 2 + columnIndex
                if (cardIndex < cardCount) {
                    val card = cards[cardIndex]
                    val rank = ranks[cardIndex]
                    val itemView = inflater.inflate(
                        R.layout.item_chat_home_dazi_card,
                        row,
                        false
                    ) as ExposureLinearLayout
                    val previewImage = itemView.findViewById<ImageView>(R.id.ivDaziPreview)
                    val shimmerView = itemView.findViewById<MediaLoadingView>(R.id.vDaziCoverShimmer)
                    val badgeView = itemView.findViewById<TextView>(R.id.tvDaziBadge)
                    val badgeBlurView = itemView.findViewById<ImageView>(R.id.ivDaziBadgeBlur)
                    val cell = Cell(itemView, previewImage, shimmerView, badgeView, badgeBlurView)
                    // The outline clips the backdrop image to the badge's pill shape. The layout
                    // listener recomputes it whenever the badge is laid out again, since its text
                    // and size can change.
                    val badgeOutlineProvider = CellOutlineProvider(cell)
                    cell.badgeBlurView.outlineProvider = badgeOutlineProvider
                    cell.badgeView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                        cell.badgeBlurView.invalidateOutline()
                    }
                    // cells is reassigned only after the loop, so during these calls cover sizing
                    // still reads the previous cells' first preview. With no previous cells the
                    // load waits for a pre-draw pass.
                    bindCard(cell, card, rank)
                    newCells.add(cell)
                    row.addView(
                        itemView,
                        createCellParams(
                            columnIndex,
                            gapPx,
                            itemView.layoutParams?.height ?: LayoutParams.WRAP_CONTENT
                        )
                    )
                } else {
                    row.addView(
                        View(context),
                        createCellParams(columnIndex, gapPx, LayoutParams.WRAP_CONTENT)
                    )
                }
            }

            recommendList.addView(row)
        }

        cells = newCells
        // The identity check skips preloading if another bind replaced cells before this pre-draw
        // ran.
        recommendList.doOnPreDraw {
            if (cells === newCells) {
                preloadCards()
            }
        }
    }

    /** 渲染骨架占位，count 为骨架卡数 */
    fun showSkeletons(count: Int) {
        // Skips rebuilding when the same number of skeletons is already shown. A count of 0 shows
        // the section with no rows.
        if (count == renderedCount) {
            return
        }
        // Clearing currentItems means the next bindItems or bindCards call rebuilds even with the
        // list shown before.
        currentItems = null
        resetCells()
        renderedCount = count
        refreshButton.visibility = View.VISIBLE
        recommendList.visibility = View.VISIBLE

        val inflater = LayoutInflater.from(context)
        recommendList.removeAllViews()
        val gapPx = (resources.displayMetrics.density * ITEM_GAP_DP).toInt()
        val rowCount = (count + 1) / 2

        for (rowIndex in 0 until rowCount) {
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                clipChildren = false
                clipToPadding = false
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    if (rowIndex > 0) topMargin = gapPx
                }
            }

            for (columnIndex in 0 until 2) {
                if (rowIndex * 2 + columnIndex < count) {
                    val skeletonView = inflater.inflate(
                        R.layout.item_chat_home_dazi_skeleton,
                        row,
                        false
                    )
                    row.addView(
                        skeletonView,
                        createCellParams(
                            columnIndex,
                            gapPx,
                            skeletonView.layoutParams?.height ?: LayoutParams.WRAP_CONTENT
                        )
                    )
                } else {
                    row.addView(
                        View(context),
                        createCellParams(columnIndex, gapPx, LayoutParams.WRAP_CONTENT)
                    )
                }
            }

            recommendList.addView(row)
        }
    }

    /** 淡入淡出显隐 */
    fun animateAlpha(hidden: Boolean, durationMs: Long) {
        // Touch blocking changes at once, not when the fade ends, so taps during a fade-out are
        // already swallowed.
        touchBlocked = hidden
        val target = if (hidden) 0f else 1f
        for (view in animatedViews) {
            // Cancelling first stops a running fade toward the other target; the alpha check then
            // skips views already at the target.
            view.animate().cancel()
            if (view.alpha == target) continue
            view.animate()
                .alpha(target)
                .setDuration(durationMs)
                .start()
        }
    }

    /** 立即恢复 alpha 并取消触摸拦截 */
    fun restoreAlpha() {
        touchBlocked = false
        for (view in animatedViews) {
            view.animate().cancel()
            view.alpha = 1f
        }
    }

    /**
     * Compares raw screen coordinates with each visible view's on-screen bounds, edges inclusive.
     * Views faded to alpha 0 still count because their visibility stays VISIBLE.
     */
    fun isTouchInsideViews(event: MotionEvent): Boolean {
        val rawX = event.rawX
        val rawY = event.rawY
        val loc = IntArray(2)
        for (view in animatedViews) {
            if (view.visibility != VISIBLE) continue
            view.getLocationOnScreen(loc)
            if (rawX in loc[0].toFloat()..(loc[0] + view.width).toFloat() &&
                rawY in loc[1].toFloat()..(loc[1] + view.height).toFloat()) {
                return true
            }
        }
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Intercepting the down press keeps children from starting a click. The gesture then
        // reaches onTouchEvent below, which reports it.
        if (touchBlocked && ev.actionMasked == MotionEvent.ACTION_DOWN && isTouchInsideViews(ev)) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This also catches presses on this view outside the animated children. Consuming the down
        // press means the rest of the gesture does not reach other handlers.
        if (touchBlocked && event.actionMasked == MotionEvent.ACTION_DOWN) {
            onContentTouchWhileFaded?.invoke()
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Hides both the list and the refresh button. It also clears the bind state so any later bind
     * rebuilds from scratch.
     */
    private fun hideRecommendations() {
        currentItems = null
        resetCells()
        recommendList.removeAllViews()
        recommendList.visibility = View.GONE
        refreshButton.visibility = View.GONE
    }

    /**
     * Width 0 with weight 1 splits the row into two equal columns. Only the second column gets the
     * start margin, so the gap sits between them.
     */
    private fun createCellParams(columnIndex: Int, gapPx: Int, height: Int): LayoutParams {
        return LayoutParams(0, height, 1f).apply {
            if (columnIndex > 0) {
                marginStart = gapPx
            }
        }
    }

    private fun resetCells() {
        cells = emptyList()
        renderedCount = -1
    }

    /**
     * Ranks count up from 1, and a card whose id is dazi_coffee_activity reuses the next rank
     * without consuming it. For [a, dazi_coffee_activity, b] the ranks are 1, 2, 2.
     */
    private fun computeRanks(cards: List<DaziCard>): List<Int> {
        val ranks = ArrayList<Int>(cards.size)
        var nextRank = 1
        for (card in cards) {
            val rank = if (card.cardId == "dazi_coffee_activity") {
                nextRank
            } else {
                nextRank++
            }
            ranks.add(rank)
        }
        return ranks
    }

    /**
     * For each cell there are three cases. An equal card only refreshes text and listeners. A
     * missing old card, a new id or a new cover gets a full bindCard with an image reload. Same id
     * and covers but other changed fields replace the stored card and refresh text.
     */
    private fun isSameCards(cards: List<DaziCard>): Boolean {
        val currentCells = cells
        if (currentCells.size != cards.size) {
            return false
        }
        val ranks = computeRanks(cards)
        cards.forEachIndexed { index, card ->
            val cell = currentCells[index]
            if (cell.card == card) {
                bindCardExposure(cell, card, ranks[index])
                return@forEachIndexed
            }
            val oldCard = cell.card
            if (oldCard == null ||
                oldCard.cardId != card.cardId ||
                oldCard.coverUrl != card.coverUrl ||
                oldCard.coverRes != card.coverRes
            ) {
                bindCard(cell, card, ranks[index])
                return@forEachIndexed
            }

            cell.card = card
            bindCardExposure(cell, card, ranks[index])
        }
        return true
    }

    private fun bindCard(cell: Cell, card: DaziCard, rank: Int) {
        // Exposure tracking restarts only when the cell now holds a different card id. A rebind of
        // the same card keeps its current exposure state.
        val sameCard = cell.card?.cardId == card.cardId
        cell.card = card
        bindCardExposure(cell, card, rank)
        bindCardImage(cell, card)
        if (!sameCard) {
            cell.root.restartExposureCheck()
        }
    }

    /**
     * Refreshes badge, title and listeners together. The listeners capture the given card and
     * rank, so a rebind replaces stale ones.
     */
    private fun bindCardExposure(cell: Cell, card: DaziCard, rank: Int) {
        val itemView = cell.root
        val badgeVisibility = if (card.badge.isNotBlank()) View.VISIBLE else View.GONE
        cell.badgeView.visibility = badgeVisibility
        cell.badgeBlurView.visibility = badgeVisibility
        cell.badgeView.text = card.badge
        itemView.findViewById<TextView>(R.id.tvDaziTitle).text = card.title
        itemView.setOnClickListener { onDaziItemClick?.invoke(card, rank) }
        itemView.onExposureStateChangeListener = { isExposed ->
            if (isExposed) {
                onDaziItemExposure?.invoke(card, rank)
            }
        }
    }

    /**
     * Clears the badge backdrop first, then picks a source. A local resource shows at once without
     * shimmer, after Glide.clear cancels any pending URL load that could overwrite it. A blank URL
     * leaves the shimmer running on an empty image. Otherwise the URL loads at the first cell's
     * preview size.
     */
    private fun bindCardImage(cell: Cell, card: DaziCard, awaitingFirstDraw: Boolean = false) {
        val previewImage = cell.previewImage
        loadCardImage(cell, card, null)
        if (card.coverRes != 0) {
            cell.shimmerView.isLoading = false
            Glide.with(previewImage).clear(previewImage)
            previewImage.setImageResource(card.coverRes)
            loadCardImage(cell, card, previewImage.drawable)
            return
        }
        if (card.coverUrl.isBlank()) {
            cell.shimmerView.isLoading = true
            Glide.with(previewImage).clear(previewImage)
            previewImage.setImageDrawable(null)
            return
        }
        cell.shimmerView.isLoading = true
        val requestBuilder = Glide.with(previewImage)
            .load(card.coverUrl)
            .centerCrop()
            .dontAnimate()
        // Every cell uses the first cell's size, relying on equal columns. Before layout it is 0,
        // and the load retries once after pre-draw if the cell still shows this card.
        val loadWidth = cells.firstOrNull()?.previewImage?.width ?: 0
        val loadHeight = cells.firstOrNull()?.previewImage?.height ?: 0
        if (loadWidth <= 0 || loadHeight <= 0) {
            if (!awaitingFirstDraw) {
                previewImage.doOnPreDraw {
                    if (cell.card?.cardId == card.cardId) {
                        bindCardImage(cell, card, awaitingFirstDraw = true)
                    }
                }
            }
            return
        }
        requestBuilder.override(loadWidth, loadHeight)
        requestBuilder
            .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                override fun onResourceReady(
                    resource: android.graphics.drawable.Drawable,
                    model: Any,
                    target: Target<android.graphics.drawable.Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false lets Glide still place the drawable into previewImage. The
                    // backdrop load starts only once the cover exists.
                    cell.shimmerView.isLoading = false
                    loadCardImage(cell, card, resource)
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<android.graphics.drawable.Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // On failure the shimmer keeps running and Glide handles the error as usual.
                    return false
                }
            })
            .into(previewImage)
    }

    /**
     * A non-null drawable only signals that the cover is available. The backdrop reloads the same
     * resource or URL itself, downscaled to 1/16 of the preview: 320x240 becomes 20x15, and a side
     * under 16px is held at 1.
     */
    private fun loadCardImage(
        cell: Cell,
        card: DaziCard,
        coverDrawable: android.graphics.drawable.Drawable?,
        awaitingFirstDraw: Boolean = false,
    ) {
        if (coverDrawable == null) {
            val badgeBlurView = cell.badgeBlurView
            Glide.with(badgeBlurView).clear(badgeBlurView)
            badgeBlurView.setImageDrawable(null)
            return
        }
        // Cards without a badge leave the backdrop cleared, as the null branch set it.
        if (card.badge.isBlank()) return
        val targetView = cells.firstOrNull()?.previewImage
        val targetWidth = targetView?.width ?: 0
        val targetHeight = targetView?.height ?: 0

        // Same deferral as the cover load: one retry after pre-draw, only while the cell still
        // shows this card id.
        if (targetWidth <= 0 || targetHeight <= 0) {
            if (!awaitingFirstDraw) {
                cell.previewImage.doOnPreDraw {
                    if (cell.card?.cardId == card.cardId) {
                        loadCardImage(cell, card, coverDrawable, awaitingFirstDraw = true)
                    }
                }
            }
            return
        }

        val glideModel = if (card.coverRes != 0) card.coverRes else card.coverUrl

        Glide.with(cell.badgeBlurView)
            .load(glideModel)
            .centerCrop()
            .dontAnimate()
            .override((targetWidth / 16).coerceAtLeast(1), (targetHeight / 16).coerceAtLeast(1))
            .into(cell.badgeBlurView)
    }

    /**
     * Preloads each distinct non-blank upcoming cover URL at the current preview size. Nothing
     * happens until a card cell has been measured.
     */
    private fun preloadCards() {
        val upcomingCards = onRequestUpcomingCards?.invoke().orEmpty()
        val loadWidth = cells.firstOrNull()?.previewImage?.width ?: 0
        val loadHeight = cells.firstOrNull()?.previewImage?.height ?: 0
        if (upcomingCards.isEmpty() || loadWidth <= 0 || loadHeight <= 0) {
            return
        }
        upcomingCards.asSequence()
            .map { it.coverUrl }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
            .forEach { url ->
                runCatching {
                    Glide.with(context)
                        .load(url)
                        .centerCrop()
                        .dontAnimate()
                        .preload(loadWidth, loadHeight)
                }
            }
    }

    /**
     * Each view's left and top are relative to its parent, so the differences place the badge rect
     * in the backdrop's own coordinates when both share a parent. Before the badge has a size no
     * outline is set; the badge layout listener triggers a later pass.
     */
    private class CellOutlineProvider(private val cell: Cell) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            val badgeView = cell.badgeView
            if (badgeView.width <= 0 || badgeView.height <= 0) {
                return
            }
            val left = badgeView.left - view.left
            val top = badgeView.top - view.top
            val right = badgeView.right - view.left
            val bottom = badgeView.bottom - view.top
            // A radius of half the height gives fully round ends: a 40px tall badge gets radius
            // 20.
            outline.setRoundRect(left, top, right, bottom, badgeView.height / 2f)
        }
    }
}
