package com.baidu.dumate.conversation.ui.dialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.ui.dialog.timeline.TimelineFormatter
import com.baidu.dumate.conversation.ui.dialog.timeline.TimelineStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExecutionDetailViewModel : ViewModel() {

    private val _timelineItems = MutableStateFlow<List<TimelineStep>>(emptyList())
    val timelineItemsFlow = _timelineItems.asStateFlow()

    private val _partsState = MutableStateFlow<List<Part>>(emptyList())

    // Rebuild in progress; replaced by each call to updateParts
    private var rebuildJob: Job? = null

    // Stores which timeline item's detail is currently open (identified by item name)
    private val _openedReasoning = MutableStateFlow<String?>(null)

    // Name of the last auto-opened detail (prevents auto-opening the same tool twice)
    private var lastOpenedReasoning: String? = null

    // Whether the detail panel is visible
    private val _detailVisible = MutableStateFlow(false)
    val detailVisibleFlow = _detailVisible.asStateFlow()

    // Computed: find the matching ToolPart or reasoning text for the opened reasoning name
    val openedDetail: StateFlow<OpenedDetail?> = combine(
        _partsState, _timelineItems, _openedReasoning
    ) { parts, items, reasoningName ->
        if (reasoningName == null) return@combine null

        // First, check if it matches a reasoning item with detailText
        val reasoningItem = items
            .filterIsInstance<TimelineStep.ReasoningStep>()
            .find { it.key == reasoningName }
        // A reasoning step matched by key wins over tool parts. If it has no detail text, the
        // result is null and tool parts with the same name are never checked.
        if (reasoningItem != null) {
            val text = reasoningItem.detailText
            if (!text.isNullOrEmpty()) {
                return@combine OpenedDetail.WithText(
                    name = reasoningName,
                    title = reasoningItem.title,
                    text = text
                )
            }
            return@combine null
        }

        // Otherwise, check tool parts
        val part = parts
            .filterIsInstance<Part.ToolPart>()
            .find { lookupPartName(it) == reasoningName }
        if (part != null) {
            return@combine OpenedDetail.Part(part)
        }
        null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun clearOpenedDetail() {
        _detailVisible.value = false
        _openedReasoning.value = null
    }

    fun openItemDetail(item: TimelineStep) {
        val name = when (item) {
            is TimelineStep.ToolStep -> lookupPartName(item.originalPart)
            is TimelineStep.ReasoningStep -> if (item.hasDetailText) item.key else null
            else -> null
        }
        name?.let {
            // Manual opening keeps the panel hidden. Only the auto-open path in updateParts sets
            // visibility to true.
            _detailVisible.value = false
            _openedReasoning.value = it
        }
    }

    // Call id of the tool part, falling back to its id when the call id is empty
    private fun lookupPartName(part: Part.ToolPart): String {
        return part.callId.ifEmpty { part.id }
    }

    /**
     * Update parts from conversation; the timeline is rebuilt on the Default dispatcher.
     */
    fun updateParts(
        parts: List<Part>,
        reasoning: String?,
        isCompleted: Boolean,
        isFinalAnswer: Boolean
    ) {
        // This is set before the rebuild is launched, so openedDetail can resolve tool parts at
        // once while the timeline items still hold the previous build.
        _partsState.value = parts

        val toolParts = parts.filterIsInstance<Part.ToolPart>()
        // This is null when there are zero or several tool parts, so auto-open happens only with
        // exactly one.
        val singleToolCompleted = toolParts.singleOrNull()

        // Single web search with results → auto-open detail sheet
        if (isFinalAnswer && singleToolCompleted is Part.ToolPart.WebSearchTool && singleToolCompleted.results.isNotEmpty()) {
            val name = lookupPartName(singleToolCompleted)
            // Auto-open happens only when nothing is open and this call was not already
            // auto-opened. clearOpenedDetail does not reset lastOpenedReasoning, so a closed sheet
            // stays closed on later updates for the same tool.
            if (_openedReasoning.value == null && lastOpenedReasoning != name) {
                lastOpenedReasoning = name
                _detailVisible.value = true
                _openedReasoning.value = name
            }
        }

        // Because && binds tighter than ||, this means a final answer, or exactly one tool part
        // named memory_search.
        val hideCompletionRows = isFinalAnswer || toolParts.size == 1 && toolParts.single().toolName == "memory_search"

        // Heavy work on Default dispatcher
        rebuildJob?.cancel()
        rebuildJob = viewModelScope.launch {
            val items = withContext(Dispatchers.Default) {
                TimelineFormatter.buildTimelineItems(
                    parts = parts,
                    thinkingText = reasoning,
                    isFinished = isCompleted,
                    hidePartialSteps = hideCompletionRows,
                    hideTokenizerStatus = hideCompletionRows
                )
            }
            _timelineItems.value = items
        }
    }
}
