/*
 * Measures how long a "skill" or "dmtime" page takes, from a caller-given start timestamp until
 * the web content reports ready, the page fails, or a 5-second fallback fires after the page
 * finishes. Each session produces at most one report through reporter. A preload is held as
 * queuedSession and becomes currentSession at the next document replacement. A click navigation
 * lives in preloadSession alongside it. Callbacks for a document count only when their URL matches
 * the one set by onDocumentStart. navigationToken, bumped on every replacement, voids timers
 * scheduled for earlier documents.
 */
package com.baidu.dumate.bridge

/**
 * scheduler must run action after delayMillis and return a function that cancels it; that function
 * is kept as the session's cancelAction.
 */
class PageLoadTracker(
    private val clock: () -> Long,
    private val scheduler: (delayMillis: Long, action: () -> Unit) -> (() -> Unit),
    private val reporter: (page: String, data: Map<String, Any?>) -> Unit,
) {
    private companion object {
        const val TIMEOUT_MS = 5_000L
        val TRACKED_PAGES = setOf("skill", "dmtime")
        val PRELOAD_PHASES = setOf("first_preload", "reload")
    }

    /**
     * Deferred end for a navigation that began after the page was already ready or failed; it does
     * nothing once a replacement bumped the token or a newer navigation took preloadSession.
     */
    private inner class SessionEndTask(
        private val token: Long,
        private val session: PageSession,
        private val source: String,
    ) : () -> Unit {
        override fun invoke() {
            if (token != navigationToken) return
            if (preloadSession !== session) return
            finishSession(session, source)
        }
    }

    private class PageSession(
        val page: String,
        val startMs: Long,
        val loadPhase: String,
        val preloaded: Boolean,
        val url: String,
    ) {
        /**
         * ended makes reporting one-shot; a non-null cancelAction means a timer or deferred end is
         * pending and stops armTimeout from arming another.
         */
        var ended = false
        var cancelAction: (() -> Unit)? = null
    }

    private var currentPage = ""
    private var currentSession: PageSession? = null
    private var preloadSession: PageSession? = null
    private var queuedSession: PageSession? = null
    private var awaitingDocument = true
    private var documentReady = false
    private var failed = false
    private var disposed = false
    private var documentUrl: String? = null
    private var navStartTime: Long? = null
    private var h5Ready = false
    // 让旧页面超时和后续原生上报失效
    private var navigationToken = 0L

    // 记录预加载会话，在下一次文档替换时生效
    fun startPreload(page: String, phase: String, startMs: Long, url: String) {
        // Non-positive start times, untracked pages and other phases are dropped; a second call
        // overwrites the queued session.
        if (disposed || page !in TRACKED_PAGES || startMs <= 0 || phase !in PRELOAD_PHASES) return
        currentPage = page
        queuedSession = PageSession(page, startMs, phase, true, url)
    }

    // 记录点击导航，取代上一个导航会话
    fun startNavigation(page: String, startMs: Long, displayed: Boolean, url: String) {
        if (disposed || page !in TRACKED_PAGES || startMs <= 0) return
        // The previous navigation session is dropped unreported, with its pending timer cancelled.
        cancelPreloadSession()
        currentPage = page
        val session = PageSession(page, startMs, if (displayed) "click_display" else "click_load", displayed, url)
        preloadSession = session
        // No further ready or failure signal will come for this document, so the session is closed
        // on the scheduler's next run; if the page only finished, the 5 s timeout starts instead.
        if (h5Ready || failed) {
            session.cancelAction = scheduler(0, SessionEndTask(
                navigationToken,
                session,
                if (failed) "page_failed" else "preloaded",
            ))
        } else if (navStartTime != null) {
            armTimeout(session)
        }
    }

    // 重试沿用当前页面上下文
    fun retryPreload(startMs: Long, url: String) {
        // If no page was tracked yet, currentPage is empty and startPreload rejects the call.
        startPreload(currentPage, "reload", startMs, url)
    }

    fun markDocumentReady(url: String?) {
        if (!matchesDocument(url) || failed) return
        documentReady = true
    }

    fun onPageError(url: String?) {
        if (!matchesDocument(url)) return
        markFailed()
    }

    // 对当前页面和预加载结束会话
    fun markFailed() {
        if (disposed) return
        failed = true
        h5Ready = false
        finishSession(currentSession, "page_failed")
        finishSession(preloadSession, "page_failed")
    }

    // 记录页面完成时间
    fun onPageFinished(url: String?) {
        if (!matchesDocument(url) || failed) return
        // Only the first finish per document stamps navStartTime; repeated finishes re-arm
        // nothing, because armTimeout skips sessions that already hold a cancelAction.
        if (navStartTime == null) navStartTime = clock()
        if (!h5Ready) {
            armTimeout(currentSession)
            armTimeout(preloadSession)
        }
    }

    fun tryMarkH5Ready(page: String): Boolean {
        // Succeeds at most once per document, and only after onDocumentStart and markDocumentReady
        // for it; h5Ready is cleared again only by markFailed or replaceDocument.
        if (disposed || awaitingDocument || !documentReady || failed || h5Ready) return false
        h5Ready = true
        finishSession(currentSession, "h5_ready")
        finishSession(preloadSession, "h5_ready")
        return true
    }

    fun dispose() {
        disposed = true
        cancelPreloadSession()
        currentSession?.cancelAction?.invoke()
        currentSession = null
        queuedSession = null
    }

    // 推进 token，关闭旧统计
    fun replaceDocument(url: String) {
        if (disposed) return
        finishSession(currentSession, "page_failed", failureReason = "document_replaced")
        currentSession = null
        // The navigation session survives replacement, but its timer is cleared so the new
        // document's onPageFinished can arm a fresh one.
        preloadSession?.cancelAction?.invoke()
        preloadSession?.cancelAction = null
        navigationToken++
        documentUrl = url
        awaitingDocument = true
        documentReady = false
        failed = false
        h5Ready = false
        navStartTime = null
        // A queued preload starts being measured against the new document.
        currentSession = queuedSession
        queuedSession = null
    }

    private fun armTimeout(session: PageSession?) {
        if (session == null || session.ended || session.cancelAction != null) return
        val token = navigationToken
        val timeout = object : () -> Unit {
            override fun invoke() {
                // The timeout is void if the document changed, readiness or failure already ended
                // things, or the session was superseded.
                if (disposed || token != navigationToken || failed || h5Ready) return
                if (session !== currentSession && session !== preloadSession) return
                finishSession(session, "h5_ready_timeout")
            }
        }
        session.cancelAction = scheduler(TIMEOUT_MS, timeout)
    }

    private fun finishSession(session: PageSession?, source: String, failureReason: String? = null) {
        // While failed is set, only page_failed ends report. A negative duration leaves the
        // session open, so a later end can still report it.
        if (disposed || session == null || session.ended || (failed && source != "page_failed")) return
        // Example: startMs 1000 and clock 3500 give duration_ms 2500.
        val duration = clock() - session.startMs
        if (duration < 0) return
        session.ended = true
        session.cancelAction?.invoke()
        session.cancelAction = null
        val isFallback = source == "h5_ready_timeout"
        val data = linkedMapOf<String, Any?>(
            "duration_ms" to duration,
            "preloaded" to session.preloaded,
            "load_phase" to session.loadPhase,
            "end_source" to source,
            "is_fallback" to isFallback,
            "url" to session.url,
        )
        if (isFallback) {
            data["fallback_reason"] = "h5_ready_timeout"
            data["fallback_wait_ms"] = TIMEOUT_MS
        }
        if (failureReason != null) data["failure_reason"] = failureReason
        // Example: startMs 1000 and navStartTime 2000 give 1000; a navigation clicked after the
        // page finished would go negative and is clamped to 0.
        navStartTime?.let { data["nav_to_pagefinished_ms"] = (it - session.startMs).coerceAtLeast(0) }
        reporter(session.page, data)
    }

    private fun cancelPreloadSession() {
        preloadSession?.cancelAction?.invoke()
        preloadSession = null
    }

    // 确保替换旧页面
    fun onDocumentStart(url: String) {
        if (disposed) return
        // A document that got no further than its start is reused for the new URL rather than
        // replaced, so repeated starts close no sessions.
        if (!awaitingDocument && (documentReady || failed || navStartTime != null)) {
            replaceDocument(url)
        }
        documentUrl = url
        awaitingDocument = false
    }

    private fun matchesDocument(url: String?): Boolean =
        !disposed && !awaitingDocument && url != null && url == documentUrl
}
