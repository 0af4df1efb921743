/*
 * Keeps at most one WebView per string key, loaded ahead of time so a screen can take it over
 * instead of building one. preload and handleDrawerAction put an entry into PRELOADING, the
 * load-state listener moves it to READY or back to IDLE, acquireWebView marks it CHECKED_OUT, and
 * returnWebView rebinds it to its host and asks WebViewPreloadPolicy whether to keep loading,
 * reload or destroy it. All methods share one plain map without locking, and each WebViewManager
 * is given a poster onto the main looper. A login change, or any check that finds the user logged
 * out, drops the entries.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.request.RequestUrls
import com.baidu.tzeditor.base.utils.AppLogger
import java.lang.ref.WeakReference

object WebViewPreloadManager {

    private const val TAG = "WebViewPreloadManager"

    /**
     * Maps each key to its entry; after a reset to IDLE an entry can stay here with no WebView,
     * and handleDrawerAction treats that like a missing entry.
     */
    private val preloads = mutableMapOf<String, PreloadEntry>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs on first use of the object, so from then on every login change drops all entries,
     * destroying those not checked out.
     */
    init {
        LoginManager.onLoginChanged {
            removeAllPreloads()
        }
    }

    /**
     * ready records a successful load. pendingReload holds a load result seen while CHECKED_OUT
     * (null for none, true for success, false for failure), and returnWebView consumes it.
     */
    private class PreloadEntry {
        var webView: WebView? = null
        var manager: WebViewManager? = null
        var url: String = ""
        var activityRef: WeakReference<Activity>? = null
        var state: State = State.IDLE
        var ready: Boolean = false
        var pendingReload: Boolean? = null
    }

    enum class State {
        IDLE, PRELOADING, READY, CHECKED_OUT
    }

    enum class AcquireSource {
        READY_HIT, LOADING_HIT, MISS_CREATED, CONCURRENT_CREATED
    }

    class CheckedOutResult(
        val webView: WebView,
        val manager: WebViewManager,
        val source: AcquireSource
    )

    /**
     * A warm entry with the same URL in PRELOADING or READY, while logged in, is handed over as
     * READY_HIT or LOADING_HIT. An entry already checked out gets an extra untracked WebView,
     * reported as CONCURRENT_CREATED, which returnWebView later rejects. Every other case rebuilds
     * the entry as MISS_CREATED.
     */
    fun acquireWebView(host: Activity, key: String, url: String): CheckedOutResult {
        checkLoginAndPurge()
        val entry = preloads[key]
        if (entry != null && entry.webView != null && entry.manager != null
            && entry.url == url
            && LoginManager.isLoggedIn()
            && (entry.state == State.PRELOADING || entry.state == State.READY)
        ) {
            val source = WebViewPreloadPolicy.acquireSource(entry.state, true)
            entry.state = State.CHECKED_OUT
            return CheckedOutResult(entry.webView!!, entry.manager!!, source)
        }
        if (entry != null && entry.state == State.CHECKED_OUT) {
            val created = createWebView(host, key, url, false)
            return CheckedOutResult(
                created.first,
                created.second,
                WebViewPreloadPolicy.acquireSource(entry.state, true)
            )
        }

        /**
         * Reuses the existing slot or adds one, and resetEntry destroys whatever the slot held
         * before the new view is stored.
         */
        val target = entry ?: PreloadEntry().also { preloads[key] = it }
        resetEntry(target)
        val created = createWebView(host, key, url, true)
        target.webView = created.first
        target.manager = created.second
        target.url = url
        /**
         * No host is recorded here, so returning this instance finds no activity and only unlinks
         * the entry from the map.
         */
        target.activityRef = null
        target.ready = false
        target.pendingReload = null
        target.state = State.CHECKED_OUT
        return CheckedOutResult(
            created.first,
            created.second,
            WebViewPreloadPolicy.acquireSource(State.IDLE, false)
        )
    }

    /**
     * The WebView is built on the application context. preload=true adds the render-process
     * callback and the load-state listener, while false gets a bare config and no listener.
     * withPerf reports first_preload tagged "skill" for capability, "dmtime" for dmtime and an
     * empty tag otherwise.
     */
    private fun createWebView(
        activity: Activity,
        key: String,
        url: String,
        preload: Boolean,
        withPerf: Boolean = false
    ): Pair<WebView, WebViewManager> {
        val startAt = SystemClock.elapsedRealtime()
        val appContext = activity.applicationContext
        val webView = WebView(appContext)
        val manager = WebViewManager(webView) { r -> mainHandler.post(r) }
        if (withPerf) {
            val tab = when (key) {
                "capability" -> "skill"
                "dmtime" -> "dmtime"
                else -> ""
            }
            manager.reportPerf(tab, "first_preload", startAt, url)
        }
        val config = if (preload) {
            buildConfig(activity, key, manager)
        } else {
            WebViewManager.Config(activity = activity)
        }
        manager.configureSettings(config)
        if (preload) {
            // The identity check ignores callbacks from a manager that has since been replaced or
            // removed under this key.
            manager.setLoadStateListener { ready ->
                if (preloads[key]?.manager === manager) {
                    onPreloadResult(key, ready)
                }
            }
        }
        manager.attachPlatformSupport(appContext)
        manager.loadUrl(url)
        return Pair(webView, manager)
    }

    private fun buildConfig(
        activity: Activity, key: String, manager: WebViewManager
    ): WebViewManager.Config = WebViewManager.Config(
        activity = activity,
        onRenderProcessGone = {
            if (preloads[key]?.manager === manager) {
                onRenderProcessGone(key)
            }
        }
    )

    /**
     * Returns false without destroying the view when it is not the tracked instance for the key.
     * It also returns false when the recorded host is gone or the user is logged out, and in that
     * case the entry is unlinked as well.
     */
    fun returnWebView(
        key: String,
        webView: WebView,
        manager: WebViewManager,
        url: String
    ): Boolean {
        manager.resumeSession()
        checkLoginAndPurge()
        val entry = preloads[key]
        if (entry == null || entry.webView !== webView || entry.manager !== manager) {
            return false
        }
        val activity = entry.activityRef?.get()
        if (activity == null || activity.isFinishing || activity.isDestroyed
            || !LoginManager.isLoggedIn()
        ) {
            // 宿主已失效或未登录：只从表中摘除，不销毁实例
            preloads.remove(key)
            return false
        }
        entry.url = url
        // Rebinds the manager to the recorded activity, restoring the render-process callback for
        // the off-screen phase.
        manager.setup(buildConfig(activity, key, manager))
        val pending = entry.pendingReload
        entry.pendingReload = null
        // Example: a failure while shown leaves pending false, so the second flag is true and the
        // entry is destroyed back to IDLE. A success while shown makes the first flag true, so
        // unless isReady reports true the entry URL is reloaded fresh. With no recorded result,
        // entry.ready false, and the view still on the entry URL or blank, it keeps loading.
        when (WebViewPreloadPolicy.returnAction(
            entry.ready || pending == true,
            pending == false || manager.isReady(),
            manager.currentUrl,
            entry.url
        )) {
            WebViewPreloadPolicy.ReturnAction.DISCARD -> {
                resetEntry(entry)
                entry.state = State.IDLE
            }
            WebViewPreloadPolicy.ReturnAction.RELOAD_ENTRY -> {
                entry.ready = false
                entry.pendingReload = null
                entry.state = State.PRELOADING
                manager.loadUrlFresh(entry.url)
            }
            WebViewPreloadPolicy.ReturnAction.KEEP_LOADING -> {
                entry.state = State.PRELOADING
            }
        }
        return true
    }

    /**
     * Returns false when the host is not resumed-eligible (which also runs the logged-out purge),
     * for "dmtime" under an enterprise session, while checked out, or when the same URL is already
     * warming or warm. Otherwise it replaces the entry. Any Throwable is logged and gives false.
     */
    fun preload(host: Activity, key: String, url: String): Boolean {
        if (!isResumedEligible(host)) return false
        if (key == "dmtime" && EnterpriseSession.isLoggedIn()) return false
        var entry = preloads[key]
        if (entry != null && entry.state == State.CHECKED_OUT) return false
        if (entry != null && entry.url == url
            && (entry.state == State.PRELOADING || entry.state == State.READY)
        ) {
            return false
        }
        return try {
            val target = entry ?: PreloadEntry().also { preloads[key] = it }
            resetEntry(target)
            val created = createWebView(host, key, url, true, withPerf = true)
            target.webView = created.first
            target.manager = created.second
            target.url = url
            target.activityRef = WeakReference(host)
            (host as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    if (preloads[key]?.activityRef?.get() === owner) {
                        removePreload(key)
                    }
                    owner.lifecycle.removeObserver(this)
                }
            })
            target.ready = false
            target.pendingReload = null
            target.state = State.PRELOADING
            true
        } catch (t: Throwable) {
            AppLogger.error(TAG, "preload failed: ${t.message}")
            false
        }
    }

    /**
     * Capability is always ensured. Dmtime is ensured only without an enterprise session and is
     * removed otherwise.
     */
    fun preloadDefaults(host: Activity) {
        if (!isResumedEligible(host)) return
        handleDrawerAction(host, "capability", RequestUrls.capabilityUrl())
        if (!EnterpriseSession.isLoggedIn()) {
            handleDrawerAction(host, "dmtime", RequestUrls.momentsUrl)
        } else {
            removePreload("dmtime")
        }
    }

    /**
     * Only the ENSURE branch goes through preload's eligibility checks. REFRESH_READY reloads the
     * READY view in place and returns it to PRELOADING.
     */
    fun handleDrawerAction(activity: Activity, key: String, url: String) {
        val entry = preloads[key]
        // An entry without WebView or manager counts as absent, so the policy answers ENSURE and
        // the entry is rebuilt.
        val state = if (entry?.webView != null && entry.manager != null) entry.state else null
        when (WebViewPreloadPolicy.drawerAction(state)) {
            WebViewPreloadPolicy.DrawerAction.ENSURE -> preload(activity, key, url)
            WebViewPreloadPolicy.DrawerAction.REFRESH_READY -> {
                val e = entry ?: return
                val mgr = e.manager ?: return
                e.url = url
                e.ready = false
                e.pendingReload = null
                e.state = State.PRELOADING
                mgr.loadUrlFresh(url)
            }
            WebViewPreloadPolicy.DrawerAction.NO_OP -> Unit
        }
    }

    /**
     * While warming, success promotes the entry to READY and failure destroys it back to IDLE.
     * Results in other states are ignored.
     */
    private fun onPreloadResult(key: String, ready: Boolean) {
        val entry = preloads[key] ?: return
        when (entry.state) {
            State.PRELOADING -> {
                if (ready) {
                    entry.ready = true
                    entry.state = State.READY
                } else {
                    resetEntry(entry)
                    entry.state = State.IDLE
                }
            }
            State.CHECKED_OUT -> {
                // While shown, the result is kept for returnWebView. A recorded failure is not
                // overwritten by a later success, but a later failure replaces a success.
                if (!(ready && entry.pendingReload == false)) {
                    entry.pendingReload = ready
                    if (ready) entry.ready = true
                }
            }
            else -> Unit
        }
    }

    /**
     * A shown view is left to its user. Otherwise the crashed instance is destroyed and its key
     * unlinked.
     */
    private fun onRenderProcessGone(key: String) {
        val entry = preloads[key] ?: return
        if (entry.state == State.CHECKED_OUT) return
        AppLogger.warn(TAG, "render process gone while not shown, discard: $key")
        resetEntry(entry)
        preloads.remove(key)
    }

    fun removePreload(key: String) {
        val entry = preloads[key] ?: return
        entry.manager?.resetSession()
        // A checked-out view stays alive for its user, so it is only detached from the listener
        // and unlinked, not destroyed.
        if (entry.state == State.CHECKED_OUT) {
            entry.manager?.setLoadStateListener(null)
            preloads.remove(key)
            return
        }
        resetEntry(entry)
        preloads.remove(key)
    }

    fun removeAllPreloads() {
        for (key in preloads.keys.toList()) {
            removePreload(key)
        }
    }

    /**
     * Destroys the instance and clears its load flags, but leaves url, state and activityRef for
     * the caller to set.
     */
    private fun resetEntry(entry: PreloadEntry) {
        entry.manager?.setLoadStateListener(null)
        entry.manager?.destroy()
        entry.webView = null
        entry.manager = null
        entry.ready = false
        entry.pendingReload = null
    }

    /**
     * Returns the login flag. When logged out, it destroys every entry not checked out as a side
     * effect.
     */
    private fun checkLoginAndPurge(): Boolean {
        val loggedIn = LoginManager.isLoggedIn()
        if (!loggedIn) purgeInactive()
        return loggedIn
    }

    /**
     * 销毁所有非 CHECKED_OUT 的预热实例。
     */
    private fun purgeInactive() {
        for (key in preloads.keys.toList()) {
            preloads[key]?.manager?.resetSession()
            if (preloads[key]?.state != State.CHECKED_OUT) {
                removePreload(key)
            }
        }
    }

    /**
     * A host that is not a LifecycleOwner never counts as resumed. Calling this also runs the
     * logged-out purge.
     */
    fun isResumedEligible(host: Activity): Boolean {
        val loggedIn = checkLoginAndPurge()
        val alive = !host.isFinishing && !host.isDestroyed
        val resumed = (host as? LifecycleOwner)
            ?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
        return WebViewPreloadPolicy.canPreloadResumed(loggedIn, alive, resumed)
    }

    /**
     * Same as isResumedEligible but only requires STARTED, so a visible, paused host passes.
     */
    fun isStartedEligible(host: Activity): Boolean {
        val loggedIn = checkLoginAndPurge()
        val alive = !host.isFinishing && !host.isDestroyed
        val started = (host as? LifecycleOwner)
            ?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
        return WebViewPreloadPolicy.canPreloadStarted(loggedIn, alive, started)
    }
}
