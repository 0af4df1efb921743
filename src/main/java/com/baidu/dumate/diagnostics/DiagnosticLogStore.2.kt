package com.baidu.dumate.diagnostics

import kotlinx.coroutines.CompletableDeferred

class DiagnosticLogStore {
    private class Segment

    private class ScopeMatcher(private val scope: String) : (String) -> Boolean {
        override fun invoke(value: String): Boolean = value == scope
    }

    private class SegmentEntryMatcher(private val segment: Segment) : (Map.Entry<String, Segment>) -> Boolean {
        override fun invoke(value: Map.Entry<String, Segment>): Boolean = value.value === segment
    }

    /**
     * Waits for each barrier in list order; a null list returns at once. join returns once a
     * barrier completes, even exceptionally.
     */
    private suspend fun joinBarriers(barriers: List<CompletableDeferred<Unit>>?) {
        barriers?.forEach { barrier -> barrier.join() }
    }
}
