/*
 * Holds stateless decision rules used by WebViewPreloadManager. Each function maps a preload state
 * or a few flags to an action or a report label.
 */
package com.baidu.dumate.bridge

/**
 * 预热前的拦截判定。
 */
object WebViewPreloadPolicy {

    /** 预热是否允许发起：登录生效、宿主存活且已进入 RESUMED */
    fun canPreloadResumed(loggedIn: Boolean, alive: Boolean, resumed: Boolean): Boolean =
        loggedIn && alive && resumed

    // 登录生效 && 宿主存活 && 已进入 STARTED
    fun canPreloadStarted(loggedIn: Boolean, alive: Boolean, started: Boolean): Boolean =
        loggedIn && alive && started

    /** 抽屉按钮操作：IDLE 或无实例 ensure 预热；READY reload 当前；PRELOADING/CHECKED_OUT no-op */
    fun drawerAction(state: WebViewPreloadManager.State?): DrawerAction = when (state) {
        WebViewPreloadManager.State.PRELOADING,
        WebViewPreloadManager.State.CHECKED_OUT -> DrawerAction.NO_OP
        WebViewPreloadManager.State.READY -> DrawerAction.REFRESH_READY
        WebViewPreloadManager.State.IDLE, null -> DrawerAction.ENSURE
    }

    enum class DrawerAction {
        ENSURE, REFRESH_READY, NO_OP
    }

    /** 归还时对实例的处置：销毁丢弃 / 重灌入口 / 保持加载 */
    fun returnAction(
        applied: Boolean, doc: Boolean, currentUrl: String?, entryUrl: String
    ): ReturnAction = when {
        // The second flag is checked first: when it is true the result is DISCARD, whatever the
        // other arguments.
        doc -> ReturnAction.DISCARD
        // Example: applied false, doc false and currentUrl null or equal to entryUrl gives
        // KEEP_LOADING. A different currentUrl, or applied true, falls through to RELOAD_ENTRY.
        !applied && (currentUrl.isNullOrEmpty() || currentUrl == entryUrl) -> ReturnAction.KEEP_LOADING
        else -> ReturnAction.RELOAD_ENTRY
    }

    enum class ReturnAction {
        DISCARD, KEEP_LOADING, RELOAD_ENTRY
    }

    /**
     * 获取 tab 来源上报标签：未命中或无实例 -> MISS_CREATED；
     * 命中时按状态区分预热是否完成，CHECKED_OUT 时为并发新建。
     */
    fun acquireSource(state: WebViewPreloadManager.State?, hit: Boolean): WebViewPreloadManager.AcquireSource =
        when {
            // When hit is false the result is MISS_CREATED whatever the state. IDLE or null with
            // hit true also ends as MISS_CREATED.
            !hit -> WebViewPreloadManager.AcquireSource.MISS_CREATED
            state == WebViewPreloadManager.State.CHECKED_OUT ->
                WebViewPreloadManager.AcquireSource.CONCURRENT_CREATED
            state == WebViewPreloadManager.State.READY ->
                WebViewPreloadManager.AcquireSource.READY_HIT
            state == WebViewPreloadManager.State.PRELOADING ->
                WebViewPreloadManager.AcquireSource.LOADING_HIT
            else -> WebViewPreloadManager.AcquireSource.MISS_CREATED
        }
}
