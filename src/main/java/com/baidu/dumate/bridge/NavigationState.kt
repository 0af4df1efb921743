package com.baidu.dumate.bridge

/**
 * Per-page-load state version.
 *
 * Results are accepted only for the page committed by [onPageStarted];
 * after [reset] everything is rejected until the next commit.
 */
class NavigationState {
    /**
     * Grows only on reset, so results from an older version can be told apart.
     */
    var version: Long = 0
        private set

    /** Page the current version belongs to. */
    var pageId: String? = null
        private set

    private var recorded: Boolean = false

    var pendingUrl: String? = null
        private set

    private var hasAction: Boolean = false

    var finished: Boolean = false
        private set

    /** True until the page of the current version has been committed. */
    private var awaitingStart: Boolean = true

    /**
     * Return true only if the result originated from the committed page of this version.
     */
    fun matchesPage(url: String?): Boolean {
        // Exact URL match, and only after onPageStarted has committed the page.
        return !awaitingStart && url != null && pageId == url
    }

    /**
     * Marks the page as acted upon; returns false if it doesn't match or is already finished.
     */
    fun tryClaimReady(url: String?): Boolean {
        // Fails once finished. A successful claim marks this version as used, so the next
        // onPageStarted starts a new version.
        if (matchesPage(url) && !finished) {
            hasAction = true
            return true
        }
        return false
    }

    fun markFinished(url: String?) {
        if (!matchesPage(url)) return
        // Finishing also clears recorded and pendingUrl.
        finished = true
        recorded = false
        pendingUrl = null
    }

    fun markRecorded(url: String?) {
        if (matchesPage(url) && !finished) {
            recorded = true
        }
    }

    fun updatePendingUrl(page: String) {
        // Ignored before the page is committed or after it has finished.
        if (!awaitingStart && !finished) {
            pendingUrl = page
        }
    }

    // Starts a new version; results stay rejected until the page is committed
    fun reset(url: String?) {
        // Bumping the version rejects every result from the previous page.
        version += 1
        pageId = url
        awaitingStart = true
        recorded = false
        pendingUrl = null
        hasAction = false
        finished = false
    }

    // Commits the page; a version that was already used is reset first
    fun onPageStarted(url: String?) {
        // A fresh or unused version is committed in place; only a version that was claimed,
        // finished, or recorded is reset first.
        if (!awaitingStart && (hasAction || finished || recorded)) {
            reset(url)
        }
        pageId = url
        awaitingStart = false
    }
}
