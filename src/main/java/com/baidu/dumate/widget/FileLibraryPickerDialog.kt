/*
 * Presents a full-screen, bottom-anchored dialog where the user searches a paged list of personal
 * artifacts, ticks any number of them and hands the choice back through a callback. A caller may
 * first supply rows to show, a cursor and a preloaded first request. onViewCreated shows those,
 * then runSearch loads pages in lifecycle coroutines with IO-dispatched requests and uses a
 * sequence counter to drop stale answers. PickerAdapter holds the rows, a trailing footer row and
 * a keyed selection. updateEmptyState and alignEmptyLayout switch between list and empty state and
 * lift the empty state above the keyboard, while a companion cache keeps the unfiltered list for
 * later callers.
 */
package com.baidu.dumate.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.conversation.ui.adapter.FileDisplayFormatter
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.util.ArtifactEmptyState
import com.baidu.dumate.util.fadeIn
import com.baidu.dumate.util.fadeOut
import com.baidu.dumate.util.showImmediately
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.Pair
import kotlin.Result

class FileLibraryPickerDialog : DialogFragment() {

    private lateinit var ivSearchClear: View

    private lateinit var tvSelected: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var llEmpty: View
    private lateinit var ivEmptyIcon: ImageView
    private lateinit var tvEmptyTitle: TextView
    private lateinit var tvEmptySubtitle: TextView
    private lateinit var btnPickerNewTask: TextView
    private lateinit var llSearchBar: View
    private lateinit var llBottomBar: View
    private lateinit var dividerBottom: View
    private lateinit var llPickerCard: View

    /**
     * Cursor from the last applied response; null stops scroll paging, and a reset search
     * overwrites it.
     */
    private var nextCursor: String? = null
    /**
     * Keyword of the last successfully applied result, reused for next-page requests so later
     * pages match the first page rather than text typed since.
     */
    private var searchKeyword: String? = null
    /**
     * Debounced search started by the text watcher; each edit cancels it, and while it is active
     * the scroll listener does not page.
     */
    private var searchJob: Job? = null
    /**
     * Incremented by every runSearch call; a coroutine whose captured number no longer matches
     * discards its result. Example: a reset search takes 3, paging then takes 4, and when search 3
     * answers, 3 != 4, so it is dropped.
     */
    private var searchSeq = 0
    /**
     * True only while a reset search is in flight; it blocks scroll paging so a page cannot be
     * appended to a list about to be replaced.
     */
    private var loading = false

    private var initialItems: List<PersonalArtifactBean>? = null
    private var initialCursor: String? = null
    /**
     * Consumed by the first reset search with an empty keyword, and cleared once any search
     * finishes.
     */
    private var preloadedResult: Deferred<Result<ArtifactListRequest.Response>>? = null
    /**
     * Last IME bottom inset seen by the insets listener; alignEmptyLayout uses it as one of three
     * keyboard-height sources.
     */
    private var imeBottomInset = 0

    private val adapter: PickerAdapter = PickerAdapter()
    private var onSelectionConfirmed: ((List<PersonalArtifactBean>) -> Unit)? = null

    /**
     * Only read in onViewCreated, so it must be called before the view is created.
     */
    fun setInitialItems(items: List<PersonalArtifactBean>, cursor: String?) {
        this.initialItems = items
        this.initialCursor = cursor
    }

    /**
     * The listener runs after dismiss with the selected beans in the order they were ticked,
     * because selectedBeans is a LinkedHashMap.
     */
    fun setSelectionListener(listener: ((List<PersonalArtifactBean>) -> Unit)?) {
        this.onSelectionConfirmed = listener
    }

    /**
     * Like setInitialItems, this has effect only if called before onViewCreated reads it.
     */
    fun setPreloadedResult(preloaded: Deferred<Result<ArtifactListRequest.Response>>) {
        this.preloadedResult = preloaded
    }

    override fun getTheme(): Int = R.style.BottomSheetDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Full-screen, transparent window anchored at the bottom
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window is never resized for the keyboard, so the empty state is shifted by hand
            // in alignEmptyLayout.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            setDimAmount(0.7f)
            // With decor fitting turned off, the insets reach the listener in onViewCreated, which
            // pads the card above the navigation bar itself.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_file_library_picker, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Re-applies the MATCH_PARENT size in both directions each time the dialog starts,
        // repeating the size set in onCreateDialog.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Looks up views, wires the inset, touch, scroll, search and confirm handlers, then fills the
     * list in three phases: caller rows, a finished empty preload, and a first-page search.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvList = view.findViewById<RecyclerView>(R.id.rvPickerList)
        val etSearch = view.findViewById<EditText>(R.id.etPickerSearch)
        tvSelected = view.findViewById(R.id.tvPickerSelected)
        btnConfirm = view.findViewById(R.id.btnPickerConfirm)
        ivSearchClear = view.findViewById(R.id.ivPickerSearchClear)
        llEmpty = view.findViewById(R.id.llPickerEmpty)
        ivEmptyIcon = view.findViewById(R.id.ivPickerEmptyIcon)
        tvEmptyTitle = view.findViewById(R.id.tvPickerEmptyTitle)
        tvEmptySubtitle = view.findViewById(R.id.tvPickerEmptySubtitle)
        btnPickerNewTask = view.findViewById(R.id.btnPickerNewTask)
        llSearchBar = view.findViewById(R.id.llPickerSearchBar)
        llBottomBar = view.findViewById(R.id.llPickerBottomBar)
        dividerBottom = view.findViewById(R.id.dividerPickerBottom)
        llPickerCard = view.findViewById(R.id.llPickerCard)

        // Window insets drive:
        //   - the bottom padding of the picker card (navigation bar)
        //   - realignment of the visible empty state when the IME inset changes
        requireDialog().window?.decorView?.let { decor ->
            ViewCompat.setOnApplyWindowInsetsListener(decor) { _, insets ->
                // Sync imeBottomInset before alignEmptyLayout runs so it
                // sees the current keyboard state.
                val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                // Reacts only when the keyboard inset actually changes, so repeated inset
                // dispatches do not realign the empty state.
                if (imeBottomInset != imeBottom) {
                    imeBottomInset = imeBottom
                    // Only realign if currently showing empty state
                    if (llEmpty.visibility == View.VISIBLE) {
                        alignEmptyLayout()
                    }
                }

                val navBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                if (llPickerCard.paddingBottom != navBottom) {
                    // Pads only the bottom, which zeroes the other three sides of the card's
                    // padding.
                    llPickerCard.setPadding(0, 0, 0, navBottom)
                }
                // Insets are returned unconsumed, so child views still receive them.
                insets
            }
        }

        // Align once llEmpty has been laid out; right away if it already is.
        if (ViewCompat.isLaidOut(llEmpty) && !llEmpty.isLayoutRequested) {
            alignEmptyLayout()
        } else {
            llEmpty.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removes itself first, so alignment runs only for the first layout pass.
                        v.removeOnLayoutChangeListener(this)
                        alignEmptyLayout()
                    }
                }
            )
        }

        // Keyboard changes are also picked up through layout passes,
        // in addition to the WindowInsets listener above.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            if (llEmpty.visibility == View.VISIBLE) alignEmptyLayout()
        }

        view.findViewById<View>(R.id.ivPickerClose)
            .setOnClickListener { dismiss() }

        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = adapter

        // Dismiss keyboard when user touches the list
        rvList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                    hideKeyboard()
                }
                // Returning false leaves the event to the list, so scrolling and row clicks still
                // work.
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(d: Boolean) {}
        })

        // Dismiss keyboard when the empty state is touched; the touch is not consumed.
        llEmpty.setOnTouchListener { _, e ->
            if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                hideKeyboard()
            }
            false
        }

        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Pages only when the adapter expects more rows, no footer load is running and a
                // cursor exists.
                if (!adapter.hasMoreItems() || adapter.isLoadingMore() || nextCursor == null) return
                if (loading) return
                // Don't page while a debounced search is pending
                if (searchJob?.isActive == true) return
                val lm = rv.layoutManager as? LinearLayoutManager ?: return
                val last = lm.findLastVisibleItemPosition()
                // Starts within five positions of the end; with 40 rows, itemCount is 41 counting
                // the footer, so paging begins once the last visible position reaches 36.
                if (last >= adapter.itemCount - 5) {
                    // Setting the flag before the request makes the footer show loading text, and
                    // makes further scroll callbacks return at isLoadingMore.
                    adapter.setLoadingMore(true)
                    adapter.notifyFooter()
                    // Uses the stored keyword, not the current search text.
                    runSearch(searchKeyword, reset = false)
                }
            }
        })

        ivSearchClear.setOnClickListener {
            // Clearing the text fires the watcher, which schedules an unfiltered search.
            etSearch.setText("")
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the field has text.
                ivSearchClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                searchJob?.cancel()
                val keyword = s?.toString()?.trim() ?: ""
                searchJob = lifecycleScope.launch {
                    // 300 ms debounce; a further edit within that window cancels this job before
                    // runSearch runs. The trimmed keyword may be empty, which requests the
                    // unfiltered list.
                    delay(300)
                    runSearch(keyword)
                }
            }
        })

        // The search key only hides the keyboard, because the watcher already runs the search.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                true
            } else false
        }

        adapter.setSelectionCountListener { count ->
            updateSelectedCount(count)
        }

        // Sets the label and the dimmed confirm button before any selection exists.
        updateSelectedCount(0)

        btnConfirm.setOnClickListener {
            val selected = adapter.selectedBeans.values.toList()
            // The button stays clickable when dimmed, so an empty selection is answered with a
            // toast instead.
            if (selected.isEmpty()) {
                ToastUtils.showToast(getString(R.string.file_picker_select_first))
                return@setOnClickListener
            }
            // The dialog is dismissed before the listener runs.
            dismiss()
            onSelectionConfirmed?.invoke(selected)
        }

        // Phase 1: Show items handed in by the caller, if any (skip source="miaoda")
        val initial = initialItems
        if (initial != null) {
            val filtered = initial.filter { it.source != "miaoda" }
            if (filtered.isNotEmpty()) {
                // The cursor only decides whether more rows are expected; nextCursor stays null,
                // so scroll paging waits until a search response sets it.
                adapter.replaceItems(filtered, initialCursor != null)
                updateEmptyState(true, false)
            }
        }

        // Phase 2: A completed preload without usable items shows the empty state directly
        val preloaded = preloadedResult
        // getCompleted is called only on a finished Deferred; runCatching also absorbs the
        // exception a cancelled one throws, leaving result null and falling through to phase 3.
        if (preloaded != null && preloaded.isCompleted) {
            val result = runCatching { preloaded.getCompleted() }.getOrNull()
            if (result != null) {
                val filtered = (result.getOrNull()?.items ?: emptyList()).filter { it.source != "miaoda" }
                if (filtered.isEmpty()) {
                    preloadedResult = null
                    // A failed preload is classified into an error kind, and an empty success
                    // shows the no-files state. Returning here skips phase 3, so no request is
                    // made.
                    updateEmptyState(false, false, result.exceptionOrNull()?.let { ArtifactEmptyState.classifyError(it) })
                    return
                }
            }
        }

        // Phase 3: Load the first page (consumes a pending preload)
        runSearch(null)
    }

    /**
     * Three cases: with items the empty state is hidden; with a search and no hits a compact
     * search-empty layout keeps the bars visible; otherwise the bars fade out and
     * ArtifactEmptyState fills the icon, texts and button for the given kind, defaulting to
     * NO_FILES.
     */
    private fun updateEmptyState(hasItems: Boolean, hasSearch: Boolean, classifyError: ArtifactEmptyState.Kind? = null) {
        if (hasItems) {
            llEmpty.visibility = View.GONE
            llSearchBar.showImmediately()
            llBottomBar.showImmediately()
            dividerBottom.showImmediately()
            return
        } else if (hasSearch) {
            llSearchBar.showImmediately()
            llBottomBar.showImmediately()
            dividerBottom.showImmediately()
            ivEmptyIcon.setImageResource(R.drawable.ic_file_empty_search_result)
            // 80 dp in pixels; at density 3.0 this is 240.
            val iconSize = (80 * resources.displayMetrics.density).toInt()
            val layoutParams = ivEmptyIcon.layoutParams
            layoutParams.width = iconSize
            layoutParams.height = iconSize
            ivEmptyIcon.layoutParams = layoutParams
            tvEmptyTitle.visibility = View.GONE
            tvEmptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tvEmptySubtitle.setText(R.string.file_picker_empty_search)
            tvEmptySubtitle.visibility = View.VISIBLE
            btnPickerNewTask.visibility = View.GONE
        } else {
            llSearchBar.fadeOut()
            llBottomBar.fadeOut()
            dividerBottom.fadeOut()
            ArtifactEmptyState.bindState(
                requireContext(), classifyError ?: ArtifactEmptyState.Kind.NO_FILES,
                ivEmptyIcon, tvEmptyTitle, tvEmptySubtitle, btnPickerNewTask
            ) { actionKind ->
                when (actionKind) {
                    // The no-files button closes the picker and opens a chat with attachments;
                    // every other kind retries the search with the current text, or unfiltered if
                    // it is blank.
                    ArtifactEmptyState.Kind.NO_FILES -> {
                        dismiss()
                        DuMateChatActivity.startChatWithAttachments(requireContext())
                    }
                    else -> runSearch(
                        view?.findViewById<EditText>(R.id.etPickerSearch)?.text?.toString()?.trim()
                            ?.takeIf { it.isNotEmpty() }
                    )
                }
            }
        }
        llEmpty.fadeIn()
        // Aligns now, then again on the next frame, after the new texts and icon size have been
        // measured.
        alignEmptyLayout()
        // Realign once more on the next frame
        llEmpty.post { alignEmptyLayout() }
    }

    /**
     * Shift [llEmpty] up by half of the height the keyboard covers of it,
     * based on live screen coordinates.
     */
    private fun alignEmptyLayout() {
        // Keyboard height from the root window insets, or 0 when none are attached yet.
        val systemInsetsBottom = ViewCompat.getRootWindowInsets(llEmpty)
            ?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0

        // Take the largest keyboard height from the stored inset, the root
        // insets and the visible display frame.
        val rect = Rect()
        llEmpty.getWindowVisibleDisplayFrame(rect)
        val screenH = resources.displayMetrics.heightPixels
        val viewportBottom = rect.bottom
        // Counted only when the visible frame ends inside the screen. Example: screenH 2400 and
        // frame bottom 1500 give 900; a frame bottom of 0 or 2400 gives 0.
        val displayFrameIme = if (viewportBottom in 1 until screenH) {
            (screenH - viewportBottom)
        } else 0
        val imeBottom = maxOf(imeBottomInset, systemInsetsBottom, displayFrameIme)

        val cardLoc = IntArray(2)
        llEmpty.getLocationOnScreen(cardLoc)
        // Subtracting the current translation measures the untranslated position, so repeated
        // calls converge on one target instead of shifting again.
        val cardTopOnScreen = cardLoc[1] - llEmpty.translationY
        val cardH = llEmpty.height
        val cardBottom = cardTopOnScreen + cardH

        // How far the keyboard reaches above the untranslated bottom edge
        val overlap = (imeBottom - (screenH - cardBottom)).coerceAtLeast(0f)
        val target = -(overlap / 2f)

        // Assigns only on change, since this runs on every global layout pass.
        if (llEmpty.translationY != target) {
            llEmpty.translationY = target
        }
    }

    private fun updateSelectedCount(count: Int) {
        // Prefix, bold count and suffix come from three string resources, so the count can be
        // styled separately.
        tvSelected.text = SpannableStringBuilder()
            .append(getString(R.string.file_picker_selected_prefix))
            .append(
                getString(R.string.file_picker_selected_count, count),
                StyleSpan(Typeface.BOLD),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            .append(getString(R.string.file_picker_selected_suffix))
        // The alpha only signals whether anything is selected; it does not disable the button.
        btnConfirm.alpha = if (count > 0) 1.0f else 0.4f
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no view attached the token is null.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * A reset search replaces the list from the first page; reset=false appends the page after
     * nextCursor. Both share one sequence counter, so a newer call of either kind makes older
     * results stale.
     */
    private fun runSearch(keyword: String?, reset: Boolean = true) {
        val seq = ++searchSeq
        if (reset) {
            loading = true
        }
        lifecycleScope.launch {
            var error: Exception? = null
            val result: ArtifactListRequest.Response? = try {
                val preloaded = preloadedResult
                // The preload is used only for a reset, unfiltered search, which is the request it
                // stands for.
                if (reset && keyword.isNullOrEmpty() && preloaded != null) {
                    // Preload phase: consume the Deferred; a cancelled preload falls back to the network
                    try {
                        preloaded.await()
                    } catch (e: CancellationException) {
                        // If this coroutine itself was cancelled, the cancellation is rethrown;
                        // otherwise only the Deferred was cancelled, and null falls back to the
                        // network.
                        if (!isActive) throw e
                        null
                    }?.getOrThrow() ?: withContext(Dispatchers.IO) {
                        ArtifactListRequest().listArtifacts(
                            keyword = keyword,
                            limit = 100,
                            cursor = null
                        )
                    }
                } else {
                    withContext(Dispatchers.IO) {
                        // Pages hold up to 100 items; a reset always starts without a cursor.
                        ArtifactListRequest().listArtifacts(
                            keyword = keyword,
                            limit = 100,
                            cursor = if (reset) null else nextCursor
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a lifecycle cancel is never shown as a load error.
                throw e
            } catch (e: Exception) {
                error = e
                null
            }
            // Cleared whatever the outcome, even for stale results, so a preload is consumed at
            // most once.
            preloadedResult = null

            // Discard stale results (another search was issued)
            if (seq != searchSeq) {
                // Reset loading state for this stale pagination
                if (!reset) {
                    // A stale page request still resets its own footer flag, otherwise the footer
                    // would keep showing loading text.
                    adapter.setLoadingMore(false)
                    adapter.notifyFooter()
                }
                return@launch
            }

            if (result != null) {
                // Items of the "miaoda" source are dropped here as in both earlier phases. A page
                // can thus contribute fewer rows than the server sent, while its cursor is still
                // kept.
                val filtered = (result.items ?: emptyList()).filter { it.source != "miaoda" }
                val cursor = result.nextCursor
                if (reset) {
                    nextCursor = cursor
                    adapter.replaceItems(filtered, cursor != null)
                } else {
                    nextCursor = cursor
                    adapter.appendItems(filtered, cursor != null)
                }
                // Stored only on success, so a failed search leaves paging on the previous
                // keyword.
                searchKeyword = keyword
                val hasItems = adapter.hasItems()
                updateEmptyState(hasItems, !keyword.isNullOrEmpty())
                if (keyword.isNullOrEmpty()) {
                    // Only the unfiltered list is cached, as all rows loaded so far, including
                    // appended pages.
                    storeArtifacts(adapter.snapshotItems(), nextCursor)
                }
                // Only clear loading at the end, after all list mutations are done.
                if (reset) loading = false
            } else {
                if (!reset) {
                    adapter.setLoadingMore(false)
                }
                // On failure the existing rows stay. The empty state appears only if the adapter
                // is empty, and it uses the error kind rather than the search-empty layout.
                adapter.notifyFooter()
                updateEmptyState(adapter.hasItems(), false, ArtifactEmptyState.classifyError(error))
                if (reset) loading = false
            }
        }
    }

    /**
     * Binds one row per artifact plus a trailing footer row. It keeps the selection in a keyed map
     * that replaceItems and appendItems do not touch, so ticks survive new searches and reappear
     * when those artifacts are listed again.
     */
    private inner class PickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = ArrayList<PersonalArtifactBean>()
        private var hasMore = false
        private var loadingMore = false
        /**
         * Keyed by keyOf; insertion order is the order of ticking, which the confirm callback
         * receives.
         */
        val selectedBeans = LinkedHashMap<String, PersonalArtifactBean>()
        private var onSelectionCountChanged: ((Int) -> Unit)? = null

        fun setSelectionCountListener(listener: ((Int) -> Unit)?) {
            onSelectionCountChanged = listener
        }

        fun hasItems(): Boolean = items.isNotEmpty()
        fun hasMoreItems(): Boolean = hasMore
        fun isLoadingMore(): Boolean = loadingMore

        fun replaceItems(newItems: List<PersonalArtifactBean>, hasMoreItems: Boolean) {
            items.clear()
            items.addAll(newItems)
            this.hasMore = hasMoreItems
            loadingMore = false
            notifyDataSetChanged()
        }

        fun appendItems(newItems: List<PersonalArtifactBean>, hasMoreItems: Boolean) {
            items.addAll(newItems)
            this.hasMore = hasMoreItems
            loadingMore = false
            notifyDataSetChanged()
        }

        fun isSelected(bean: PersonalArtifactBean): Boolean = selectedBeans.containsKey(keyOf(bean))

        fun toggleSelection(bean: PersonalArtifactBean) {
            val key = keyOf(bean)
            // remove returns null when the key was absent, so one call toggles both ways.
            if (selectedBeans.remove(key) == null) {
                selectedBeans[key] = bean
            }
            onSelectionCountChanged?.invoke(selectedBeans.size)
        }

        /**
         * The +1 is the footer, present even when the list is empty.
         */
        override fun getItemCount(): Int = items.size + 1
        override fun getItemViewType(position: Int): Int =
            if (position == items.size) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 1) {
                FooterVH(inflater.inflate(R.layout.item_file_library_list_footer, parent, false))
            } else {
                VH(inflater.inflate(R.layout.item_file_library_picker, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is VH) holder.bindItem(items[position])
            else (holder as FooterVH).bindFooter()
        }

        fun setLoadingMore(value: Boolean) {
            this.loadingMore = value
        }

        fun notifyFooter() {
            val pos = itemCount - 1
            // itemCount is at least 1 here, so the footer position is always valid.
            if (pos >= 0) notifyItemChanged(pos)
        }

        fun snapshotItems(): List<PersonalArtifactBean> {
            // Returns a copy, so the cache does not change when the adapter list is later cleared
            // or appended.
            return items.toList()
        }

        private fun keyOf(bean: PersonalArtifactBean): String {
            // The first non-null of these fields identifies a bean, so two beans sharing that
            // value count as one selection.
            return bean.artifactId ?: bean.path ?: bean.relativePath ?: bean.filename ?: ""
        }

        private inner class FooterVH(view: View) : RecyclerView.ViewHolder(view) {
            private val loadingText: TextView = view.findViewById(R.id.tvFooterLoading)
            private val endMarker: View = view.findViewById(R.id.footerEnd)

            fun bindFooter() {
                loadingText.visibility = if (isLoadingMore()) View.VISIBLE else View.GONE
                // The end marker appears only when no load is running, no page remains and at
                // least one row exists.
                endMarker.visibility = if (!isLoadingMore() && !hasMoreItems() && items.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

        private inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            private val icon: ImageView = view.findViewById(R.id.ivPickerIcon)
            private val nameText: TextView = view.findViewById(R.id.tvPickerName)
            private val metaText: TextView = view.findViewById(R.id.tvPickerMeta)
            private val starIcon: ImageView = view.findViewById(R.id.ivPickerStar)
            private val checkboxIcon: ImageView = view.findViewById(R.id.ivPickerCheckbox)

            fun bindItem(bean: PersonalArtifactBean) {
                // Falls back to the last path segment, so "docs/a/report.pdf" shows as
                // "report.pdf".
                val name = bean.filename ?: (bean.relativePath?.substringAfterLast('/') ?: "")
                nameText.text = name
                FileDisplayFormatter.applyEllipsisOnLayout(
                    nameText,
                    name,
                    ratio = 1,
                    insertBreaks = false
                )
                metaText.text = FileDisplayFormatter.buildFileSubtitle(bean, name)
                starIcon.visibility = if (bean.isFavorite) View.VISIBLE else View.GONE

                val iconRes = FileDisplayFormatter.resolveFileIcon(name, bean.fileType)
                icon.setImageResource(iconRes)
                // Items of type mcp-app get 4 dp of inner padding, 12 px at density 3.0.
                val padding = if (bean.fileType == "mcp-app") (4 * resources.displayMetrics.density).toInt() else 0
                icon.setPadding(padding, padding, padding, padding)

                updateCheckbox(bean)

                // A click toggles the selection and redraws this row's checkbox in place without
                // notifying the adapter; the count listener updates the bottom bar.
                itemView.setOnClickListener {
                    toggleSelection(bean)
                    updateCheckbox(bean)
                }
            }

            private fun updateCheckbox(bean: PersonalArtifactBean) {
                val checked = isSelected(bean)
                checkboxIcon.setImageResource(
                    if (checked) R.drawable.ic_file_picker_checkbox_checked
                    else R.drawable.ic_file_picker_checkbox_unchecked
                )
                // Selected rows are highlighted with the card background color.
                itemView.setBackgroundColor(
                    if (checked) ContextCompat.getColor(itemView.context, R.color.tool_card_bg)
                    else Color.TRANSPARENT
                )
            }
        }
    }

    companion object {
        fun newInstance(): FileLibraryPickerDialog {
            return FileLibraryPickerDialog()
        }

        // --- Cached first page of the unfiltered list ---
        private var cachedArtifacts: List<PersonalArtifactBean>? = null
        private var cachedCursor: String? = null

        /**
         * The cache lives in the companion, so it is shared by every dialog instance in the
         * process. Empty lists are ignored, so an empty response never erases an earlier page.
         */
        private fun storeArtifacts(items: List<PersonalArtifactBean>, cursor: String?) {
            if (items.isEmpty()) return
            cachedArtifacts = items
            cachedCursor = cursor
        }

        /**
         * Returns null until a non-empty unfiltered result has been stored; the pair matches the
         * arguments of setInitialItems.
         */
        fun getCachedPage(): Pair<List<PersonalArtifactBean>, String?>? {
            return cachedArtifacts?.let { Pair(it, cachedCursor) }
        }
    }
}
