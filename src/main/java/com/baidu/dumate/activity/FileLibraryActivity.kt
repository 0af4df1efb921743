/*
 * Shows the user's library of artifact files as a paged list that can be searched, filtered by
 * type, limited to favorites and sorted, with pull-to-refresh, empty states, a history drawer and
 * a long-press action menu for each file. Every filter, sort or search change ends in
 * loadArtifacts, which bumps requestGeneration so that late responses are dropped, fetches from
 * FileSearchCache on the IO dispatcher and hands the rows to ArtifactAdapter. The adapter rebuilds
 * a flat display list, grouped by session when sorting by session, and always ends it with a
 * footer. Scrolling near the end fetches the next page with the cursor kept in sessionFilter.
 * Favorite toggles update rows at once and keep one job per artifact in pendingFavoriteJobs, while
 * FavoriteManager and the companion accessors let helper classes read and change this page's
 * private state and views.
 */
package com.baidu.dumate.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.conversation.data.local.InputDraftCache
import com.baidu.dumate.conversation.ui.adapter.FileDisplayFormatter
import com.baidu.dumate.miaoda.presentation.McpAppPreviewActivity
import com.baidu.dumate.miaoda.presentation.MiaodaEditGuideBottomSheet
import com.baidu.dumate.miaoda.presentation.McpAppPreviewArgs
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.util.ArtifactDownloader
import com.baidu.dumate.util.ArtifactEmptyState
import com.baidu.dumate.util.fadeIn
import com.baidu.dumate.util.fadeOut
import com.baidu.dumate.util.showImmediately
import com.baidu.dumate.widget.PullRefreshRecyclerView
import com.baidu.dumate.widget.drawer.HistoryDrawerDelegate
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文件资料库页面
 */
class FileLibraryActivity : DuMateBaseActivity() {

    // ===== UI =====
    private lateinit var rootContainer: View
    /**
     * Gets the status bar height as its top padding in onCreate, so the title sits below the
     * transparent status bar.
     */
    private lateinit var titleBar: View
    private lateinit var backIcon: View
    private lateinit var titleText: View
    private lateinit var searchIcon: View
    private lateinit var searchBar: View
    private lateinit var searchInput: EditText
    private lateinit var searchClear: View
    private lateinit var searchCancel: View
    private lateinit var filterBar: View
    private lateinit var typeFilterGroup: View
    private lateinit var typeFilterText: TextView
    private lateinit var sortFilterIcon: ImageView
    private lateinit var favoriteFilterIcon: ImageView
    private lateinit var artifactList: PullRefreshRecyclerView
    private lateinit var pullSpinner: ImageView
    /**
     * Non-null only while the pull spinner turns; showPullSpinner creates it once and
     * stopPullSpinner cancels it and sets it back to null.
     */
    private var spinnerAnimator: ObjectAnimator? = null
    /**
     * Set in onCreate from 32dp; the part of the pull beyond this is used to place the spinner. At
     * density 3 this is 96px.
     */
    private var pullTriggerPx = 0
    /**
     * Set in onCreate from 56dp and handed to the list as its largest pull distance, 168px at
     * density 3.
     */
    private var pullMaxPx = 0

    private val artifactAdapter = ArtifactAdapter()
    /**
     * Highlight overlay of the row whose long-press menu is open; it is hidden when another row is
     * long-pressed or when the menu is dismissed.
     */
    private var activeActionAnchor: View? = null

    private lateinit var emptyContainer: View
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTitle: TextView
    private lateinit var emptySubtitle: TextView
    private lateinit var newTaskButton: TextView

    private var historyDrawer: HistoryDrawerDelegate? = null

    // ===== State =====
    private var sortKey: String = "time"
    /**
     * When true, full loads pass isFavorite = true and search or page loads pass favoriteOnly =
     * true; when false, full loads pass null. The sort key above is compared as "time", "session"
     * or "size" everywhere it is read.
     */
    private var favoriteOnly = false
    /**
     * Null means no type filter, and the label then falls back to the "all" string.
     */
    private var typeFilter: String? = null
    private var searchMode = false
    private var searchQuery: String? = null
    /**
     * Debounce coroutine for the search box; each text change cancels the running one and starts a
     * new one.
     */
    private var searchJob: Job? = null
    /** 标记搜索框输入是否被正式应用（触发了有效查询，以至于需要在退出时刷新列表）。 */
    private var searchApplied = false
    /** 标记当前列表是否已加载搜索结果 */
    private var searchLoaded = false
    /**
     * Counter for stale responses: each reset load and each cleared query raise it, and a load
     * drops its result when the value it captured no longer matches. Example: a load captures 3,
     * the user toggles favorites and the counter becomes 4, so the first response arrives, sees 3
     * != 4 and is ignored.
     */
    private var requestGeneration = 0
    /**
     * Set when a preview screen is opened; onResume clears it and reloads the list once.
     */
    private var refreshOnResume = false
    /**
     * Only one web preview runs at a time; a new tap cancels the one before it.
     */
    private var previewJob: Job? = null
    /**
     * Holds the next-page cursor from the last response; reset loads clear it to null, and scroll
     * paging only starts while it is non-null.
     */
    private var sessionFilter: String? = null
    /**
     * True from the moment a next-page request is sent until its response is handled; it blocks
     * duplicate page requests and makes the footer show the loading text.
     */
    private var loadingMore = false
    /**
     * Taken from each response; paging stops once a response reports no more data.
     */
    private var hasMore = true
    /**
     * Kept while the dialog is shown so a second tap does not open another; each dismiss listener
     * sets it back to null.
     */
    private var sortDialog: SortDialog? = null
    private var typeDialog: FileTypeFilterDialog? = null
    /**
     * One in-flight favorite request per artifact id; a newer toggle for the same id cancels the
     * older job before it replaces it.
     */
    internal val pendingFavoriteJobs = mutableMapOf<String, Job>()

    /**
     * The filter icon's selected state mirrors favoriteOnly.
     */
    private fun refreshFavoriteFilter() {
        favoriteFilterIcon.isSelected = favoriteOnly
    }

    /**
     * Encodes three sort states in two view flags: "size" is selected and activated, "session" is
     * selected only, and "time" is neither.
     */
    private fun refreshSortFilter() {
        sortFilterIcon.isSelected = sortKey == "size" || sortKey == "session"
        sortFilterIcon.isActivated = sortKey == "size"
    }

    /**
     * Binds every view before any listener uses it, then builds the drawer and starts the first
     * full load last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_library)

        // 透明状态栏
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        // The status bar height is looked up as a system dimension and becomes 0 when the resource
        // is not found.
        titleBar = findViewById(R.id.titleBar)
        val statusBarHeight = run {
            val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resId > 0) resources.getDimensionPixelSize(resId) else 0
        }
        titleBar.setPadding(0, statusBarHeight, 0, 0)
        rootContainer = findViewById(R.id.rootContainer)

        // 视图绑定
        backIcon = findViewById(R.id.ivBack)
        titleText = findViewById(R.id.tvTitle)
        searchIcon = findViewById(R.id.ivSearch)
        searchBar = findViewById(R.id.searchBar)
        searchInput = findViewById(R.id.searchInput)
        searchClear = findViewById(R.id.ivSearchClear)
        searchCancel = findViewById(R.id.searchCancel)
        filterBar = findViewById(R.id.filterBar)
        typeFilterGroup = findViewById(R.id.typeFilterGroup)
        artifactList = findViewById(R.id.rvArtifactList)
        pullSpinner = findViewById(R.id.ivPullSpinner)
        // All pixel sizes in this page are dp values multiplied by the screen density.
        val density = resources.displayMetrics.density
        pullMaxPx = (56 * density).toInt()
        pullTriggerPx = (32 * density).toInt()
        emptyContainer = findViewById(R.id.llArtifactEmpty)
        emptyIcon = findViewById(R.id.ivArtifactEmptyIcon)
        emptyTitle = findViewById(R.id.tvArtifactEmptyTitle)
        emptySubtitle = findViewById(R.id.tvArtifactEmptySubtitle)
        newTaskButton = findViewById(R.id.btnArtifactNewTask)
        typeFilterText = findViewById(R.id.tvTypeFilter)
        sortFilterIcon = findViewById(R.id.ivSortFilter)
        favoriteFilterIcon = findViewById(R.id.ivFavoriteFilter)

        // 应用 IME 与底部导航栏 insets，防止键盘遮挡搜索框
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { _, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            val bottom = maxOf(sysBars.bottom, ime.bottom)
            // Padding is reset only when the value changes, which avoids a new layout pass on
            // every insets dispatch.
            if (rootContainer.paddingBottom != bottom) {
                rootContainer.setPadding(0, 0, 0, bottom)
            }
            insets
        }

        // 事件绑定
        backIcon.setOnClickListener { toggleHistoryDrawer() }
        searchIcon.setOnClickListener { enterSearchMode() }
        searchCancel.setOnClickListener { exitSearchMode() }
        // Clearing the text runs the watcher below with an empty query, which hides the results.
        searchClear.setOnClickListener { searchInput.setText("") }

        // 搜索输入变化监听
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear button follows the raw text while the query is trimmed, so a text of only
            // spaces shows the button but searches with "". Each edit cancels the pending debounce
            // and starts another with the latest text.
            override fun afterTextChanged(s: Editable?) {
                searchClear.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
                searchJob?.cancel()
                val query = s?.toString()?.trim() ?: ""
                searchJob = lifecycleScope.launch {
                    SearchDebounce(this@FileLibraryActivity, query).run()
                }
            }
        })
        // The keyboard search key only closes the keyboard; the query is already applied through
        // the text watcher.
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                true
            } else false
        }

        // RecyclerView 和 Adapter
        artifactList.layoutManager = LinearLayoutManager(this)
        artifactList.adapter = artifactAdapter
        artifactList.maxPullPx = pullMaxPx
        // The spinner shows only once the pull reaches full progress (1f) and is hidden again if
        // the user pulls back before that.
        artifactList.onPullProgress = { progress ->
            if (progress >= 1f) {
                showPullSpinner()
            } else {
                stopPullSpinner()
            }
        }
        // A released pull runs a full reset load; the spinner keeps turning until refreshList
        // stops it.
        artifactList.onRefreshRequest = {
            showPullSpinner()
            loadArtifacts(fromPull = true)
        }
        // 滑动列表时收起键盘，接近底部时加载下一页
        artifactList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Paging runs only when more data exists, no page is loading, a cursor is held and
            // more than the footer row is shown. Example: 30 rows plus the footer gives itemCount
            // 31, so a last visible position of 26 or more (31 - 5) triggers it. loadingMore is
            // set before the request so the following scroll events do not send it again, and the
            // footer is rebound to show the loading text.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0 && searchMode) hideKeyboard()
                if (hasMore && !loadingMore && sessionFilter != null
                    && artifactAdapter.itemCount > 1) {
                    val lm = recyclerView.layoutManager as? LinearLayoutManager
                        ?: return
                    val lastVisible = lm.findLastVisibleItemPosition()
                    if (lastVisible >= lm.itemCount - 5) {
                        loadingMore = true
                        artifactAdapter.notifyFooterChanged()
                        loadArtifacts(reset = false)
                    }
                }
            }
        })

        // RecyclerView 触摸监听 — 按下时收起键盘
        artifactList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Returning false lets the touch still reach the rows; this only closes the keyboard
            // on touch-down while searching.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked == MotionEvent.ACTION_DOWN && searchMode) {
                    hideKeyboard()
                }
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // 筛选图标点击
        sortFilterIcon.setOnClickListener { showSortDialog() }
        // Toggling favorites changes the query, so the list reloads from the first page.
        favoriteFilterIcon.setOnClickListener {
            favoriteOnly = !favoriteOnly
            refreshFavoriteFilter()
            loadArtifacts()
        }
        typeFilterGroup.setOnClickListener { showTypeDialog() }

        // 历史抽屉
        setupHistoryDrawer()

        // 首次加载
        loadArtifacts()
    }

    /**
     * Unlocks the drawer and cancels the endless spinner animation before the activity goes away.
     */
    override fun onDestroy() {
        historyDrawer?.setDrawerLocked(false)
        stopPullSpinner()
        super.onDestroy()
    }

    /**
     * The drawer is refreshed on every resume; the list reloads only after a preview set the flag.
     */
    override fun onResume() {
        super.onResume()
        historyDrawer?.refreshDrawer()
        // 预览关闭后标记了 refreshOnResume，此处触发重加载
        if (refreshOnResume) {
            refreshOnResume = false
            loadArtifacts()
        }
    }

    /**
     * Back first closes an open drawer, then leaves search mode, and only then finishes the page.
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (historyDrawer?.isDrawerOpen() == true) {
            historyDrawer?.closeDrawer()
            return
        }
        if (searchMode) {
            exitSearchMode()
            return
        }
        super.onBackPressed()
    }

    // ========== Search ==========

    private fun enterSearchMode() {
        // Each search session starts with no applied query and no loaded results; the filter bar,
        // list and empty view stay hidden until a non-empty query arrives.
        searchMode = true
        searchApplied = false
        searchLoaded = false
        // 隐藏标题行元素，显示搜索栏
        backIcon.visibility = View.GONE
        titleText.visibility = View.GONE
        searchIcon.visibility = View.GONE
        searchBar.visibility = View.VISIBLE
        // 搜索模式下隐藏筛选栏和列表
        sortFilterIcon.visibility = View.GONE
        filterBar.visibility = View.GONE
        artifactList.visibility = View.GONE
        emptyContainer.visibility = View.GONE
        // 聚焦并显示键盘
        searchInput.requestFocus()
        // Puts the cursor after any text already in the box.
        searchInput.setSelection(searchInput.text.length)
        showKeyboard()
    }

    private fun exitSearchMode() {
        // searchMode is cleared before setText("") below, so the watcher's new debounce reaches
        // applySearchQuery, which returns early outside search mode.
        searchMode = false
        searchJob?.cancel()
        hideKeyboard()
        // 确保搜索框脱焦再重置列表状态
        searchInput.clearFocus()
        searchInput.setText("")
        // Reads the flag before clearing it; the list reloads only if a search replaced its rows,
        // and searchQuery is already null by then, so the full list is loaded.
        val needReload = searchApplied
        searchQuery = null
        searchApplied = false
        // 恢复标题行元素
        searchBar.visibility = View.GONE
        backIcon.visibility = View.VISIBLE
        titleText.visibility = View.VISIBLE
        searchIcon.visibility = View.VISIBLE
        // 显示筛选栏和列表
        sortFilterIcon.visibility = View.VISIBLE
        filterBar.visibility = View.VISIBLE
        artifactList.visibility = View.VISIBLE
        if (needReload) loadArtifacts()
    }

    /**
     * Called with the debounced query; it is ignored once search mode has ended.
     */
    internal fun applySearchQuery(query: String) {
        if (!searchMode) return

        // An empty query hides the results and raises requestGeneration, so a search response
        // still in flight is thrown away.
        if (query.isEmpty()) {
            filterBar.visibility = View.GONE
            artifactList.visibility = View.GONE
            emptyContainer.visibility = View.GONE
            searchLoaded = false
            searchQuery = null
            requestGeneration++
            return
        }

        // 有效查询 → 显示筛选栏 + 列表
        filterBar.visibility = View.VISIBLE
        artifactList.visibility = View.VISIBLE
        searchQuery = query
        searchApplied = true

        // 清空旧数据，为搜索结果腾位置
        if (!searchLoaded) {
            artifactAdapter.setArtifacts(emptyList())
        }

        loadArtifacts()
    }

    // ========== Data Loading ==========

    private fun loadArtifacts(reset: Boolean = true, fromPull: Boolean = false) {
        // A reset load invalidates earlier requests and restarts paging: no cursor, more data
        // assumed and no page loading.
        if (reset) {
            requestGeneration++
            sessionFilter = null
            hasMore = true
            loadingMore = false
        }
        // Captured before launching; the coroutine compares it to the current value once the
        // response returns.
        val reqId = requestGeneration
        lifecycleScope.launch {
            // Read when the coroutine starts, so a blank query counts as no search.
            val isSearching = !searchQuery.isNullOrBlank()
            // Three request kinds: the next page (search keyword only while searching), a fresh
            // search, or a fresh load of all files. Each uses the same sort flags, where "size"
            // sets neither flag.
            val response = if (!reset) {
                // 滚动分页：加载下一页，带当前排序
                withContext(Dispatchers.IO) {
                    FileSearchCache.instance.getNextPage(
                        searchKeyword = if (isSearching) searchQuery else null,
                        typeFilter = typeFilter,
                        favoriteOnly = favoriteOnly,
                        orderByDownloadAt = sortKey == "time",
                        orderBySessionAt = sortKey == "session"
                    )
                }
            } else if (isSearching) {
                withContext(Dispatchers.IO) {
                    FileSearchCache.instance.resetAndSearch(
                        searchKeyword = searchQuery!!,
                        typeFilter = typeFilter,
                        favoriteOnly = favoriteOnly,
                        orderByDownloadAt = sortKey == "time",
                        orderBySessionAt = sortKey == "session"
                    )
                }
            } else {
                withContext(Dispatchers.IO) {
                    FileSearchCache.instance.resetAndLoadAll(
                        fileType = typeFilter,
                        isFavorite = if (favoriteOnly) true else null,
                        orderByDownloadAt = sortKey == "time",
                        orderBySessionAt = sortKey == "session"
                    )
                }
            }
            // A response for an outdated request changes nothing, including loadingMore.
            if (reqId != requestGeneration) return@launch
            loadingMore = false
            val data = response.getDataOrNull()
            // On failure the previous rows stay, the pull spinner and refresh state are ended, and
            // a failed page load rebinds the footer.
            if (data == null) {
                // A failed next page also rebinds the footer, which now shows loadingMore as
                // false.
                ToastUtils.showText(getString(R.string.file_library_load_failed))
                if (!reset) artifactAdapter.showLoadMoreError()
                refreshList()
                return@launch
            }

            // The new cursor and hasMore decide whether the scroll listener may ask for another
            // page.
            sessionFilter = data.nextCursor
            hasMore = data.hasMore

            // Null data is handled as an empty page.
            val items = data.data ?: emptyList()
            if (reset) {
                artifactAdapter.setArtifacts(items)
            } else {
                artifactAdapter.addArtifacts(items)
            }

            // Only a fresh search marks results as loaded; a next page or a full load clears the
            // mark.
            searchLoaded = isSearching && reset

            refreshList()

            // An item count of 1 means only the footer is present, so the empty view for a search
            // or for no files is shown. Any group header or row makes the count larger.
            when {
                artifactAdapter.itemCount == 1 && isSearching -> showEmptyState(ArtifactEmptyState.Kind.NO_SEARCH_RESULTS)
                artifactAdapter.itemCount == 1 -> showEmptyState(ArtifactEmptyState.Kind.NO_FILES)
                else -> {
                    emptyContainer.visibility = View.GONE
                    // The empty state faded these out; a load with files brings them back.
                    filterBar.showImmediately()
                    if (!searchMode) searchIcon.showImmediately()
                    sortFilterIcon.visibility = View.VISIBLE
                    artifactList.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Ends both the spinner and the list's pull state; it runs after every handled response,
     * failed ones included.
     */
    private fun refreshList() {
        stopPullSpinner()
        artifactList.finishRefresh()
    }

    // ========== Home Draft ==========

    internal fun isArtifactInHomeDraft(artifactId: String): Boolean {
        // A draft that fails to load is handled as no draft, so the result is false.
        val draft = runCatching { InputDraftCache.load("__home__") }.getOrNull()
        return draft?.files?.any { it.artifactId == artifactId } == true
    }

    /**
     * Matches by both file name and size, for files that have no artifact id to compare.
     */
    internal fun isFileInHomeDraft(fileName: String, fileSize: Long): Boolean {
        val draft = runCatching { InputDraftCache.load("__home__") }.getOrNull()
        return draft?.files?.any { it.fileName == fileName && it.fileSize == fileSize } == true
    }

    /**
     * Blocking download into the cache directory; callers run it on the IO dispatcher.
     */
    private fun cacheArtifactUri(url: String, fileName: String): Uri? =
        ArtifactDownloader.downloadArtifact(cacheDir, url, fileName)

    // ========== Preview ==========

    private fun openArtifact(artifact: PersonalArtifactBean) {
        // The display name is the filename, else the last path segment of relativePath, else "".
        // Example: "docs/report.pdf" gives "report.pdf".
        val fileName = artifact.filename
            ?: artifact.relativePath?.substringAfterLast('/') ?: ""

        // MCP apps open in their own preview screen, preferring previewUrl over downloadUrl.
        // refreshOnResume is set first so the list reloads when the user comes back.
        if (artifact.fileType == "mcp-app") {
            val url = artifact.previewUrl ?: artifact.downloadUrl
            if (url.isNullOrBlank()) {
                ToastUtils.showText(getString(R.string.file_open_no_url))
                return
            }
            refreshOnResume = true
            val args = McpAppPreviewArgs(
                url,
                fileName,
                artifact.editUrl ?: "",
                artifact.sessionId ?: "",
                artifact.artifactId ?: "",
                true,
                artifact.isFavorite,
            )
            McpAppPreviewActivity.start(this, args)
        } else {
            previewArtifact(artifact, fileName)
        }
    }

    private fun previewArtifact(artifact: PersonalArtifactBean, fileName: String) {
        // A web preview needs both a session id and a path, with path preferred over relativePath;
        // without them only a toast is shown.
        val sid = artifact.sessionId
        val rel = artifact.path ?: artifact.relativePath
        if (sid.isNullOrBlank() || rel.isNullOrBlank()) {
            ToastUtils.showText(getString(R.string.file_preview_no_url))
            return
        }
        // The extension is the text after the last dot, or "" when there is none: "notes" gives
        // "".
        val extension = fileName.substringAfterLast('.', "")
        val userId = AuthTokenStore.getToken()
        // Cancels a preview still opening so that only the latest tap opens.
        previewJob?.cancel()
        previewJob = lifecycleScope.launch {
            ArtifactWebOpener(sid, rel, fileName, extension, userId, artifact, this@FileLibraryActivity).open()
        }
    }

    // ========== Sort Dialog ==========

    private fun showSortDialog() {
        // Ignores the tap while the dialog is already showing.
        if (sortDialog?.isShowing == true) return
        // Choosing a key stores it, updates the icon state and reloads from the first page.
        sortDialog = SortDialog(this, sortKey) { key ->
            sortKey = key
            refreshSortFilter()
            loadArtifacts()
        }.also { dialog ->
            dialog.setOnDismissListener { sortDialog = null }
        }
        sortDialog?.show()
    }

    // ========== Type Filter ==========

    private fun showTypeDialog() {
        // Same single-dialog guard as the sort dialog.
        if (typeDialog?.isShowing == true) return
        // Choosing a type (null for all) stores it, updates the label and reloads from the first
        // page.
        typeDialog = FileTypeFilterDialog(this, typeFilter) { type ->
            typeFilter = type
            typeFilterText.text = getFileTypeLabel(type)
            loadArtifacts()
        }.also { dialog ->
            dialog.setOnDismissListener { typeDialog = null }
        }
        typeDialog?.show()
    }

    /**
     * Null and any value not listed here fall back to the "all types" label.
     */
    private fun getFileTypeLabel(type: String?): String {
        val resId = when (type) {
            "document" -> R.string.file_type_document
            "spreadsheet" -> R.string.file_type_spreadsheet
            "presentation" -> R.string.file_type_presentation
            "image" -> R.string.file_type_image
            "code" -> R.string.file_type_code
            "audio" -> R.string.file_type_audio
            "video" -> R.string.file_type_video
            "webpage" -> R.string.file_type_webpage
            "mcp-app" -> R.string.file_type_mcp_app
            "other" -> R.string.file_type_other
            else -> R.string.file_type_all
        }
        return getString(resId)
    }

    // ========== History Drawer ==========

    private fun setupHistoryDrawer() {
        // The returned triple supplies, in order, the drawer layout, the drawer view and the main
        // content view.
        val views = HistoryDrawerDelegate.createDrawerViews(this)
        val callbacks = object : HistoryDrawerDelegate.HistoryDrawerCallbacks {
            override fun onTaskClick(task: DrawerItem.Task) {
                DuMateChatActivity.startChatWithAttachments(
                    activity = this@FileLibraryActivity,
                    sessionId = task.sessionID,
                    sessionTitle = task.title,
                    jobId = task.jobId,
                    schedulerMode = task.schedulerMode,
                    deviceId = task.deviceId,
                    directory = task.directory
                )
            }
            override fun onNewChat() {
                DuMateChatActivity.startChatWithAttachments(this@FileLibraryActivity)
            }
            // The drawer stays open after a task is picked, and no session is marked read from
            // this page.
            override fun shouldCloseOnSelect(): Boolean = false
            override fun getSessionIdToMarkRead(): String? = null
        }
        historyDrawer = HistoryDrawerDelegate(
            activity = this,
            drawerLayout = views.first,
            historyDrawerView = views.second,
            mainContent = views.third,
            callback = callbacks
        )
    }

    /**
     * Does nothing when the drawer delegate has not been created.
     */
    private fun toggleHistoryDrawer() {
        if (historyDrawer?.isDrawerOpen() == true) historyDrawer?.closeDrawer() else historyDrawer?.openDrawer()
    }

    // ========== Empty State ==========

    private fun showEmptyState(kind: ArtifactEmptyState.Kind) {
        // With a favorite or type filter active, the "new task" button is hidden for the no-files
        // state and the filter bar stays visible; without a filter, the bar fades out.
        val hasActiveFilter = favoriteOnly || typeFilter != null
        ArtifactEmptyState.bindState(
            context = this,
            kind = kind,
            icon = emptyIcon,
            title = emptyTitle,
            subtitle = emptySubtitle,
            button = newTaskButton,
            showButtonForNoFiles = !hasActiveFilter
        ) { action ->
            when (action) {
                // The button starts a new chat for the no-files state and reloads the list for any
                // other state.
                ArtifactEmptyState.Kind.NO_FILES -> {
                    DuMateChatActivity.startChatWithAttachments(this@FileLibraryActivity)
                }
                else -> loadArtifacts()
            }
        }
        // Clears any leftover vertical offset before fading the empty view in.
        emptyContainer.translationY = 0f
        emptyContainer.fadeIn()

        if (hasActiveFilter) {
            filterBar.showImmediately()
        } else {
            filterBar.fadeOut()
        }
        // The search icon fades out here; a load that returns files shows it again when not in
        // search mode.
        searchIcon.fadeOut()
    }

    // ========== Keyboard ==========

    private fun getInputMethodManager() =
        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * SHOW_IMPLICIT asks for the keyboard for the focused search box.
     */
    private fun showKeyboard() {
        getInputMethodManager().showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Hides the keyboard through the search box's window token, whichever view has focus.
     */
    private fun hideKeyboard() {
        getInputMethodManager().hideSoftInputFromWindow(searchInput.windowToken, 0)
    }

    /**
     * Used before a long-press menu so the keyboard and the search focus do not stay over the
     * menu.
     */
    private fun clearSearchFocus() {
        hideKeyboard()
        if (searchInput.hasFocus()) {
            searchInput.clearFocus()
        }
    }

    // ========== Pull Spinner ==========

    private fun showPullSpinner() {
        // The spinner sits at half of the pull beyond the trigger distance. Example: list offset
        // 150px and trigger 96px gives 27px; any offset under 96px gives 0.
        val offset = artifactList.translationY
        pullSpinner.translationY = ((offset - pullTriggerPx) / 2f).coerceAtLeast(0f)
        pullSpinner.visibility = View.VISIBLE
        // Repeated calls only move the spinner; the animation starts once and turns 360 degrees
        // every 800ms at a steady speed until it is stopped.
        if (spinnerAnimator == null) {
            spinnerAnimator = ObjectAnimator.ofFloat(
                pullSpinner, View.ROTATION, pullSpinner.rotation, pullSpinner.rotation + 360f
            ).apply {
                duration = 800
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    /**
     * Restores the spinner's position and rotation so the next pull starts from zero.
     */
    private fun stopPullSpinner() {
        spinnerAnimator?.cancel()
        spinnerAnimator = null
        pullSpinner.visibility = View.GONE
        pullSpinner.translationY = 0f
        pullSpinner.rotation = 0f
    }

    // ========== Actions ==========

    /** 收藏筛选打开时，取消收藏的文件在请求成功后移出列表。 */
    val isFavoriteFilterOn: Boolean
        get() = favoriteOnly

    /** 收藏请求结束后对列表的更新：移除或恢复原状态。 */
    inner class FavoriteManager {
        /**
         * Takes the row out of the source list and rebuilds; the adapter shows the empty view when
         * the last row goes outside search mode.
         */
        fun removeArtifact(artifactId: String) = artifactAdapter.removeArtifact(artifactId)

        /**
         * Puts back the favorite flag given by the caller on the row still in the list.
         */
        fun revertFavorite(artifactId: String, original: Boolean) = artifactAdapter.updateFavorite(artifactId, original)
    }

    val favoriteManager = FavoriteManager()

    /**
     * Artifacts without an id are ignored, and an earlier request for the same id is cancelled
     * before the new job is stored.
     */
    private fun setFavorite(artifact: PersonalArtifactBean, isFavorite: Boolean) {
        val artifactId = artifact.artifactId ?: return
        pendingFavoriteJobs[artifactId]?.cancel()
        pendingFavoriteJobs[artifactId] = lifecycleScope.launch {
            FavoriteToggleCoroutine(artifactId, artifact, this@FileLibraryActivity, isFavorite).run(this)
        }
    }

    private fun showActionMenu(clickedArtifact: PersonalArtifactBean, touchX: Float, touchY: Float, itemView: View) {
        // The menu callbacks update the row before the favorite request, attach the file to a
        // chat, open its task, or show the edit guide sheet.
        FileActionMenu(
            activity = this,
            bean = clickedArtifact,
            onFavoriteToggle = { artifact ->
                // 乐观更新：立即反映 UI
                artifactAdapter.updateArtifact(artifact)
                setFavorite(artifact, !artifact.isFavorite)
            },
            onAddToConversation = { artifact ->
                addArtifactToConversation(artifact)
            },
            onViewInTask = { artifact ->
                val sessionId = artifact.sessionId
                DuMateChatActivity.startChatWithAttachments(
                    activity = this@FileLibraryActivity,
                    sessionId = sessionId ?: "",
                    sessionTitle = artifact.sessionTitle
                )
            },
            onPcEdit = {
                // 显示使用说明弹窗
                if (supportFragmentManager.findFragmentByTag("miaoda_edit_guide_sheet") == null) {
                    MiaodaEditGuideBottomSheet().show(supportFragmentManager, "miaoda_edit_guide_sheet")
                }
            },
        ).also { menu ->
            menu.setDismissCallback {
                // Dismissing the menu hides the row highlight and forgets it.
                activeActionAnchor?.visibility = View.GONE
                activeActionAnchor = null
            }
        }.showMenu(touchX, touchY, itemView)
    }

    private fun addArtifactToConversation(artifact: PersonalArtifactBean) {
        // The download URL is preferred over the preview URL, and the fallback name is "file".
        val downloadUrl = artifact.downloadUrl ?: artifact.previewUrl
        if (downloadUrl.isNullOrBlank()) {
            ToastUtils.showText(getString(R.string.file_add_conversation_no_url))
            return
        }
        val fileName = artifact.filename ?: artifact.relativePath?.substringAfterLast('/') ?: "file"
        val artifactId = artifact.artifactId
        lifecycleScope.launch {
            val alreadyAttached = withContext(Dispatchers.IO) {
                // Matched by artifact id, or by file name and size when the artifact has no id.
                FileExistenceCheck(this@FileLibraryActivity, artifactId, artifact, fileName).check()
            }

            // A file already in the home draft is not downloaded again; the chat just opens.
            if (alreadyAttached) {
                if (isFinishing || isDestroyed) return@launch
                DuMateChatActivity.startChatWithAttachments(activity = this@FileLibraryActivity)
                return@launch
            }

            // The download runs on the IO dispatcher; null means it failed.
            val cachedUri = withContext(Dispatchers.IO) {
                cacheArtifactUri(downloadUrl, fileName)
            }
            // The page may have closed during the download, so nothing more is shown then.
            if (isFinishing || isDestroyed) return@launch

            if (cachedUri == null) {
                ToastUtils.showText(getString(R.string.file_add_conversation_fail))
                return@launch
            }

            // Opens the chat with the cached copy and the artifact id attached.
            DuMateChatActivity.startChatWithAttachments(
                activity = this@FileLibraryActivity,
                addFiles = listOf(AddFilePayload(cachedUri, artifactId))
            )
        }
    }

    // ========== Adapter ==========

    private data class GroupHeader(
        val title: String,
        val pinned: Boolean,
        val sessionId: String,
        val first: Boolean
    )
    /**
     * Single marker object; rebuildItems always adds it as the last display item.
     */
    private object FooterMarker

    /**
     * artifacts is the source list and displayItems is built from it by rebuildItems; every change
     * to the rows ends in a rebuild or in a patch of both lists at the same index.
     */
    internal inner class ArtifactAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Sessions whose rows are left out of the display list; the header click adds or removes
         * ids here.
         */
        private val selectedSessionIds = linkedSetOf<String>()
        private val artifacts = mutableListOf<PersonalArtifactBean>()
        private val displayItems = mutableListOf<Any>()

        fun setArtifacts(items: List<PersonalArtifactBean>) {
            artifacts.clear()
            artifacts.addAll(items)
            rebuildItems()
        }

        fun addArtifacts(items: List<PersonalArtifactBean>) {
            artifacts.addAll(items)
            rebuildItems()
        }

        /**
         * In session sort, rows are grouped by sessionId, with "" for none. Groups whose first row
         * is pinned come first, then groups with a session before the "" group, and sortedWith is
         * stable, so otherwise arrival order stays. Example: A, "" and pinned B give B, A, "".
         * Only the first header gets first = true, which hides its divider.
         */
        private fun rebuildItems() {
            displayItems.clear()
            if (sortKey == "session") {
                val grouped = linkedMapOf<String, MutableList<PersonalArtifactBean>>()
                for (a in artifacts) {
                    grouped.getOrPut(a.sessionId ?: "") { mutableListOf() }.add(a)
                }
                val pinnedFirst = compareByDescending<Map.Entry<String, List<PersonalArtifactBean>>> {
                    it.value.first().isPinned
                }
                grouped.entries
                    .sortedWith(pinnedFirst.thenBy { it.key.isEmpty() })
                    .forEachIndexed { index, (sessionId, list) ->
                        val first = list.first()
                        val title = first.sessionTitle ?: getString(R.string.file_group_title_default)
                        val pinned = first.isPinned
                        displayItems.add(GroupHeader(title, pinned, sessionId, index == 0))
                        if (!selectedSessionIds.contains(sessionId)) {
                            displayItems.addAll(list)
                        }
                    }
            } else {
                displayItems.addAll(artifacts)
            }
            displayItems.add(FooterMarker)
            // The whole list is rebuilt, so all rows are rebound.
            notifyDataSetChanged()
        }

        fun setItems(items: List<PersonalArtifactBean>) = setArtifacts(items)

        fun appendItems(items: List<PersonalArtifactBean>) = addArtifacts(items)

        /** 加载更多失败：重绑页脚，不再显示加载中。 */
        fun showLoadMoreError() = notifyFooterChanged()

        /**
         * Rebinding the footer makes it read loadingMore and hasMore again.
         */
        fun notifyFooterChanged() {
            val idx = displayItems.indexOfLast { it is FooterMarker }
            if (idx >= 0) notifyItemChanged(idx)
        }

        /**
         * Looks the row up in the display list, so a row left out of a collapsed group is not
         * found and stays unchanged.
         */
        fun updateFavorite(artifactId: String, isFavorite: Boolean) {
            val displayIdx = indexOfArtifact(artifactId)
            if (displayIdx < 0) return
            val old = getArtifactAt(displayIdx)
            val updated = old.copy(isFavorite = isFavorite)
            displayItems[displayIdx] = updated
            replaceArtifact(artifactId, updated)
            notifyItemChanged(displayIdx)
        }

        fun updateArtifact(artifact: PersonalArtifactBean) {
            // Replaces the row in both lists at once, which is how the favorite star changes
            // before the request ends.
            val idx = indexOfArtifact(artifact.artifactId)
            if (idx < 0) return
            displayItems[idx] = artifact
            replaceArtifact(artifact.artifactId, artifact)
            notifyItemChanged(idx)
        }

        /**
         * Removes from the source list and rebuilds so that group headers follow; the no-files
         * view appears only when the last row goes outside search mode.
         */
        fun removeArtifact(artifactId: String) {
            val idx = artifacts.indexOfFirst { it.artifactId == artifactId }
            if (idx < 0) return
            artifacts.removeAt(idx)
            rebuildItems()
            if (artifacts.isEmpty() && !searchMode) {
                showEmptyState(ArtifactEmptyState.Kind.NO_FILES)
            }
        }

        private fun indexOfArtifact(artifactId: String?): Int {
            // A null id matches nothing.
            if (artifactId == null) return -1
            return displayItems.indexOfFirst { it is PersonalArtifactBean && it.artifactId == artifactId }
        }

        private fun getArtifactAt(position: Int): PersonalArtifactBean =
            displayItems[position] as PersonalArtifactBean

        private fun replaceArtifact(artifactId: String?, artifact: PersonalArtifactBean) {
            artifactId ?: return
            val index = artifacts.indexOfFirst { it.artifactId == artifactId }
            if (index >= 0) {
                artifacts[index] = artifact
            }
        }

        /**
         * Type numbers must match onCreateViewHolder: 0 file row, 1 group header, 2 footer.
         */
        override fun getItemViewType(position: Int): Int {
            val item = displayItems[position]
            return when {
                item is GroupHeader -> 1
                item == FooterMarker -> 2
                else -> 0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                1 -> GroupVH(
                    inflater.inflate(R.layout.item_file_library_group_header, parent, false)
                )
                2 -> FooterVH(
                    inflater.inflate(R.layout.item_file_library_list_footer, parent, false)
                )
                else -> VH(
                    inflater.inflate(R.layout.item_file_library_artifact, parent, false)
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = displayItems[position]
            when {
                item is GroupHeader -> (holder as GroupVH).bind(item)
                item == FooterMarker -> (holder as FooterVH).bind()
                item is PersonalArtifactBean -> (holder as VH).bind(item)
            }
        }

        override fun getItemCount(): Int = displayItems.size

        /**
         * Tapping a header adds its session to selectedSessionIds, or removes it when add returns
         * false because it is already there, and then rebuilds.
         */
        private inner class GroupVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val titleView: TextView = itemView.findViewById(R.id.tvGroupTitle)
            private val pinIcon: ImageView = itemView.findViewById(R.id.ivGroupPin)
            private val arrowExpandIcon: ImageView = itemView.findViewById(R.id.ivGroupArrowExpand)
            private val arrowCollapseIcon: ImageView = itemView.findViewById(R.id.ivGroupArrowCollapse)
            private val divider: View = itemView.findViewById(R.id.groupDivider)
            private var sessionId: String? = null
            init {
                itemView.setOnClickListener {
                    val sid = sessionId ?: return@setOnClickListener
                    if (!selectedSessionIds.add(sid)) selectedSessionIds.remove(sid)
                    rebuildItems()
                }
            }

            /**
             * A session in the set shows the collapse arrow and a 16dp bottom gap, otherwise the
             * expand arrow and 4dp. Example: density 3 gives 48px or 12px. The layout params are
             * reassigned only when the margin changes.
             */
            fun bind(item: GroupHeader) {
                sessionId = item.sessionId
                titleView.text = item.title
                pinIcon.visibility = if (item.pinned) View.VISIBLE else View.GONE
                divider.visibility = if (item.first) View.GONE else View.VISIBLE
                val expanded = selectedSessionIds.contains(item.sessionId)
                arrowExpandIcon.visibility = if (expanded) View.GONE else View.VISIBLE
                arrowCollapseIcon.visibility = if (expanded) View.VISIBLE else View.GONE
                val lp = itemView.layoutParams as RecyclerView.LayoutParams
                val bottomGap = (if (expanded) 16 else 4) * resources.displayMetrics.density
                if (lp.bottomMargin.toFloat() != bottomGap) {
                    lp.bottomMargin = bottomGap.toInt()
                    itemView.layoutParams = lp
                }
            }
        }

        /**
         * Shows "loading" while a page loads; the end marker shows only when nothing loads, no
         * more pages exist and at least one file is listed.
         */
        private inner class FooterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val loadingText: TextView = itemView.findViewById(R.id.tvFooterLoading)
            private val endView: View = itemView.findViewById(R.id.footerEnd)

            fun bind() {
                loadingText.visibility = if (loadingMore) View.VISIBLE else View.GONE
                endView.visibility = if (!loadingMore && !hasMore && artifacts.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

        /**
         * Holders are recycled, so bind resets the highlight and rebinds every listener for the
         * new artifact.
         */
        private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val iconView: ImageView = itemView.findViewById(R.id.ivArtifactIcon)
            private val nameView: TextView = itemView.findViewById(R.id.tvArtifactName)
            private val metaView: TextView = itemView.findViewById(R.id.tvArtifactMeta)
            private val favoriteIcon: ImageView = itemView.findViewById(R.id.ivArtifactFavorite)
            private val highlightOverlay: View = itemView.findViewById(R.id.rowHighlightOverlay)

            /**
             * Both text views get a fixed line height, and any layout change of the name or the
             * star puts the visible star back after the name's last line.
             */
            init {
                applyLineSpacing(nameView, 22)
                applyLineSpacing(metaView, 18)
                nameView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    if (favoriteIcon.visibility == View.VISIBLE) alignFavoriteIcon()
                }
                favoriteIcon.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    if (favoriteIcon.visibility == View.VISIBLE) alignFavoriteIcon()
                }
            }

            fun bind(artifact: PersonalArtifactBean) {
                highlightOverlay.visibility = View.GONE

                val fileName = artifact.filename
                    ?: artifact.relativePath?.substringAfterLast('/') ?: ""
                val formatter = FileDisplayFormatter

                // Zero-width spaces let long names wrap at any character before the layout-time
                // ellipsis is applied.
                nameView.text = formatter.insertZeroWidthSpaces(fileName)
                formatter.applyEllipsisOnLayout(nameView, fileName, ratio = 2, insertBreaks = true)

                // MCP 应用图标加内边距
                iconView.setImageResource(formatter.resolveFileIcon(fileName, artifact.fileType))
                // MCP app icons get 4dp padding on each side; other icons get none.
                val pad = if (artifact.fileType == "mcp-app") (4 * resources.displayMetrics.density).toInt() else 0
                iconView.setPadding(pad, pad, pad, pad)

                metaView.text = formatter.buildFileSubtitle(artifact, fileName)

                setFavoriteState(artifact.isFavorite)

                itemView.setOnClickListener {
                    openArtifact(artifact)
                }

                // 长按菜单 — 记录触摸坐标定位菜单
                var touchX = 0f
                // Touch-down coordinates are kept for this binding only, so the long-press menu
                // opens where the finger went down. The listener returns false so click and
                // long-click still fire.
                var touchY = 0f
                itemView.setOnTouchListener { _, event ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        touchX = event.rawX
                        touchY = event.rawY
                    }
                    false
                }
                // Long-press hides the previous row's highlight, highlights this row and records
                // it as the anchor that the menu's dismiss clears.
                itemView.setOnLongClickListener {
                    clearSearchFocus()
                    activeActionAnchor?.visibility = View.GONE
                    highlightOverlay.visibility = View.VISIBLE
                    activeActionAnchor = highlightOverlay
                    showActionMenu(artifact, touchX, touchY, itemView)
                    true
                }

                favoriteIcon.setOnClickListener {
                    // Reads the row currently at this position instead of the bound artifact;
                    // NO_POSITION means the row is being removed or rebound, and the tap is
                    // ignored.
                    val position = bindingAdapterPosition
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    val current = getArtifactAt(position)
                    val updated = current.copy(isFavorite = !current.isFavorite)
                    updateArtifact(updated)
                    setFavoriteState(updated.isFavorite)
                    setFavorite(updated, !updated.isFavorite)
                }
            }

            /**
             * The star shows only for favorites, and its offset is cleared until alignFavoriteIcon
             * runs after layout.
             */
            fun setFavoriteState(isFavorite: Boolean) {
                favoriteIcon.visibility = if (isFavorite) View.VISIBLE else View.GONE
                favoriteIcon.translationX = 0f
            }

            /**
             * The spacing multiplier is the target height over the natural line height. Example:
             * 22dp at density 3 is 66px, and a natural height of 60px gives 1.1.
             */
            private fun applyLineSpacing(textView: TextView, lineHeightDp: Int) {
                val targetPx = (lineHeightDp * resources.displayMetrics.density).toInt()
                textView.setLineSpacing(0f, targetPx.toFloat() / textView.lineHeight)
            }

            /**
             * The star moves left so its left edge sits 4dp after the end of the name's last line,
             * adding the width of an ellipsis when that line is cut. Example: text 200px, gap 12px
             * and star 48px give 260px; with the star's right edge at 900px the offset is -640px.
             * It is never positive.
             */
            private fun alignFavoriteIcon() {
                val layout = nameView.layout ?: return
                val lastLine = layout.lineCount - 1
                if (lastLine < 0) return

                val paint = nameView.paint
                var targetWidth = paint.measureText(
                    nameView.text, layout.getLineStart(lastLine), layout.getLineVisibleEnd(lastLine)
                )
                if (layout.getEllipsisCount(lastLine) > 0) {
                    targetWidth += paint.measureText("\u2026")
                }
                if (targetWidth <= 0f) return

                val spaceWidth = (4 * resources.displayMetrics.density).toInt()
                val desiredTranslation = targetWidth + spaceWidth + favoriteIcon.width
                val maxShift = favoriteIcon.right
                favoriteIcon.translationX = (desiredTranslation - maxShift).coerceAtMost(0f)
            }
        }
    }

    companion object {
        /** 预览页打开后标记：回到本页时重新加载列表。 */
        fun setPreviewOpened(activity: FileLibraryActivity, opened: Boolean) {
            // Lets preview code set the reload flag that onResume reads.
            activity.refreshOnResume = opened
        }

        // 列表分页加载（ArtifactListLoader / ArtifactListFetch）读写的页面状态与视图。
        fun getListType(activity: FileLibraryActivity): String = activity.sortKey
        fun getListFlag(activity: FileLibraryActivity): Boolean = activity.favoriteOnly
        fun getSearchKeyword(activity: FileLibraryActivity): String? = activity.searchQuery
        fun getSelectedFilter(activity: FileLibraryActivity): String? = activity.typeFilter
        fun getNextCursor(activity: FileLibraryActivity): String? = activity.sessionFilter
        fun setNextCursor(activity: FileLibraryActivity, cursor: String?) { activity.sessionFilter = cursor }
        fun setHasMore(activity: FileLibraryActivity, hasMore: Boolean) { activity.hasMore = hasMore }
        /**
         * Lets loaders outside this class make the same stale-response check as loadArtifacts.
         */
        fun getLoadSeq(activity: FileLibraryActivity): Int = activity.requestGeneration
        fun finishRefresh(activity: FileLibraryActivity) = activity.refreshList()
        internal fun getArtifactAdapter(activity: FileLibraryActivity) = activity.artifactAdapter
        fun isSearchMode(activity: FileLibraryActivity): Boolean = activity.searchMode
        fun setSearchApplied(activity: FileLibraryActivity, applied: Boolean) { activity.searchApplied = applied }
        fun setLoadingMore(activity: FileLibraryActivity, loading: Boolean) { activity.loadingMore = loading }
        fun showEmptyState(activity: FileLibraryActivity, kind: ArtifactEmptyState.Kind) = activity.showEmptyState(kind)
        fun getIvArtifactEmptyIcon(activity: FileLibraryActivity): ImageView = activity.emptyIcon
        fun getTvArtifactEmptyTitle(activity: FileLibraryActivity): TextView = activity.emptyTitle
        fun getTvArtifactEmptySubtitle(activity: FileLibraryActivity): TextView = activity.emptySubtitle
        fun getBtnArtifactNewTask(activity: FileLibraryActivity): TextView = activity.newTaskButton
        fun getLlArtifactEmpty(activity: FileLibraryActivity): View = activity.emptyContainer
        fun getTitleBar(activity: FileLibraryActivity): View = activity.titleBar
        fun getFilterBar(activity: FileLibraryActivity): View = activity.filterBar
        fun getIvSearch(activity: FileLibraryActivity): View = activity.searchIcon

        /** 下载成果文件到缓存目录；失败为 null。 */
        suspend fun downloadFile(activity: FileLibraryActivity, url: String, filename: String): Uri? =
            withContext(Dispatchers.IO) { ArtifactDownloader.downloadArtifact(activity.cacheDir, url, filename) }
    }
}
