/*
 * Hosts one web page per launch. The companion builders pack the URL and display options into
 * Intent extras, and onCreate reads them back to set window flags, the title bar and back
 * behaviour. When a preload key is given, a WebView checked out of WebViewPreloadManager takes the
 * layout WebView's place and its manager is reused. Otherwise a new WebViewManager wraps the
 * layout's view and loads the URL only if loadTrustedUrl accepts it. Every page gets the same
 * three bridge plugins, and onDestroy hands a checked-out WebView back to the pool under the same
 * key, destroying it if the pool refuses.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.baidu.dumate.R
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.bridge.ClipboardPlugin
import com.baidu.dumate.bridge.DeviceInfoBridge
import com.baidu.dumate.bridge.WebViewBridgeHandler
import com.baidu.dumate.bridge.WebViewManager
import com.baidu.dumate.bridge.WebViewPreloadManager
import com.baidu.dumate.util.WebResourceManager
import java.io.File

/**
 * 应用内网页容器：协议、隐私政策、升级/充值、活动等 H5 页面，经 [WebViewManager] 加载并挂载 JS Bridge 插件。
 */
open class DuMateWebActivity : DuMateBaseActivity() {

    /**
     * Starts as the layout's WebView and may be swapped for the pooled one in onCreate.
     * onBackPressed and onDestroy act on whichever is current.
     */
    private lateinit var webView: WebView
    private lateinit var webViewManager: WebViewManager
    /** The drawer's pages (技能, DM时刻) show the WebView preloaded under their key and hand it back on close. */
    private var preloaded: WebViewPreloadManager.CheckedOutResult? = null
    /**
     * Nullable so the show and hide calls do nothing if the layout has no view with this id.
     */
    private var titleBar: View? = null
    /**
     * Read once in onCreate. When true, back closes the page instead of stepping through web
     * history.
     */
    private var disablePop = false
    /**
     * Set by launchShareChooser and consumed by the launcher's result callback.
     */
    private var shareResultCallback: ((Intent?) -> Unit)? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val shareChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val callback = shareResultCallback
            // Cleared before invoking, so each callback fires at most once, even if a later result
            // arrives without a new launchShareChooser call.
            shareResultCallback = null
            callback?.invoke(result.data)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each window option reads its extra with the same default that buildIntent uses, so a
        // missing extra behaves like a builder default.
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Only an explicit false locks portrait; a missing extra keeps rotation allowed.
        if (!intent.getBooleanExtra(EXTRA_SUPPORT_ROTATION, true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The colour extra is ignored unless showStatusBar is set.
        if (intent.getBooleanExtra(EXTRA_SHOW_STATUS_BAR, false)) {
            window.statusBarColor = intent.getIntExtra(EXTRA_STATUS_BAR_COLOR, Color.WHITE)
        }
        setContentView(R.layout.activity_dumate_web)
        titleBar = findViewById(R.id.titleBar)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // setTitleBarTitle also makes the bar visible, so the hide on the next line must run after
        // it to take effect.
        setTitleBarTitle(intent.getStringExtra(EXTRA_TITLE).orEmpty())
        if (!intent.getBooleanExtra(EXTRA_SHOW_NAV_BAR, true)) hideTitleBar()
        disablePop = intent.getBooleanExtra(EXTRA_DISABLE_POP, false)

        // A missing URL becomes the empty string, which is then offered to loadTrustedUrl like any
        // other URL.
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        webView = findViewById(R.id.webView)
        // Only a launch carrying a preload key checks out a pooled WebView. acquireWebView also
        // gets the URL, and its result may carry no WebView, in which case the layout's view is
        // kept.
        preloaded = intent.getStringExtra(EXTRA_PRELOAD_KEY)?.let { WebViewPreloadManager.acquireWebView(this, it, url) }
        preloaded?.webView?.let { pooled ->
            val parent = webView.parent as ViewGroup
            val index = parent.indexOfChild(webView)
            parent.removeView(webView)
            // The replaced layout WebView is no longer used, so it is destroyed here.
            webView.destroy()
            pooled.id = R.id.webView
            parent.addView(pooled, index, webView.layoutParams)
            webView = pooled
        }
        // A checked-out manager already wraps the pooled WebView. A new one gets a callback that
        // posts work to the UI thread through runOnUiThread.
        webViewManager = preloaded?.manager ?: WebViewManager(webView) { runOnUiThread(it) }
        // Setup runs for reused managers too, binding this activity and its plugins to the page.
        webViewManager.setup(
            WebViewManager.Config(
                this,
                plugins = listOf(
                    WebViewBridgeHandler(this, null, null),
                    ClipboardPlugin(this),
                    DeviceInfoBridge(this),
                )
            )
        )
        // 非 http(s)/白名单本地文件的地址不加载，页面直接关闭；预热的页面已在加载。
        if (preloaded == null && !webViewManager.loadTrustedUrl(url)) finish()
    }

    /**
     * Also reveals the title bar, so calling it after hideTitleBar shows the bar again.
     */
    fun setTitleBarTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
        titleBar?.visibility = View.VISIBLE
    }

    fun hideTitleBar() {
        titleBar?.visibility = View.GONE
    }

    /** 以可回传选择结果的方式打开分享选择器，[onResult] 收到结果 Intent（取消时为 null）。 */
    fun launchShareChooser(chooserIntent: Intent, onResult: (Intent?) -> Unit) {
        shareResultCallback = onResult
        shareChooserLauncher.launch(chooserIntent)
    }

    /**
     * The isInitialized check covers a back press before onCreate assigned the manager. goBack
     * returning true means the WebView consumed the press.
     */
    override fun onBackPressed() {
        // disablePop 时不回退网页历史，直接关闭页面。
        if (!disablePop && ::webViewManager.isInitialized && webViewManager.goBack()) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The key is read again from the intent; preloaded is only non-null when this key was
        // present at creation.
        val key = intent.getStringExtra(EXTRA_PRELOAD_KEY)
        // The WebView is detached from this layout before it is handed back, so the pool receives
        // a view without a parent.
        if (preloaded != null && key != null) {
            (webView.parent as ViewGroup).removeView(webView)
            // The pool keeps what it takes back; an instance it refuses is still this page's to destroy.
            if (!WebViewPreloadManager.returnWebView(key, webView, webViewManager, intent.getStringExtra(EXTRA_URL).orEmpty())) {
                webViewManager.destroy()
            }
        } else if (::webViewManager.isInitialized) webViewManager.destroy()
        super.onDestroy()
    }

    /**
     * Every entry point goes through buildIntent and then launch, so the extra keys stay defined
     * in one place.
     */
    companion object WebPageLauncher {
        /**
         * Extra keys written by the builders; onCreate and onDestroy read some of them back
         * through the same constants.
         */
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_SHOW_NAV_BAR = "showNavBar"
        private const val EXTRA_SHOW_STATUS_BAR = "showStatusBar"
        private const val EXTRA_STATUS_BAR_COLOR = "statusBarColor"
        private const val EXTRA_DISABLE_POP = "disablePop"
        private const val EXTRA_THEME = "theme"
        private const val EXTRA_PRESENT_MODE = "presentMode"
        private const val EXTRA_WHITE_STATUS_BAR_TEXT = "whiteStatusBarText"
        private const val EXTRA_SUPPORT_ROTATION = "supportRotation"
        private const val EXTRA_FORCE_FLOAT = "forceFloat"
        private const val EXTRA_FULL_SCREEN = "fullScreen"
        private const val EXTRA_SHOW_HOME_ACTION_BUTTON = "showHomeActionButton"
        private const val EXTRA_IS_FILE_LIBRARY = "isFileLibrary"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_SHOW_SHARE = "showShare"
        private const val EXTRA_PRELOAD_KEY = "preloadKey"

        /** 所有入口共用的 Intent；各参数原样放入同名 extra。 */
        @JvmStatic
        fun buildIntent(
            context: Context,
            pageUrl: String,
            title: String? = "",
            showNavBar: Boolean = true,
            themeCode: String = "",
            presentMode: String = "",
            whiteStatusBarText: Boolean = false,
            supportRotation: Boolean = true,
            forceFloat: Boolean = false,
            fullScreen: Boolean = false,
            showStatusBar: Boolean = false,
            statusBarColor: Int = Color.WHITE,
            disablePop: Boolean = false,
            showHomeActionButton: Boolean = false,
            isFileLibrary: Boolean = false,
        ): Intent = Intent(context, DuMateWebActivity::class.java)
            .putExtra(EXTRA_URL, pageUrl)
            .putExtra(EXTRA_TITLE, title.orEmpty())
            .putExtra(EXTRA_SHOW_NAV_BAR, showNavBar)
            .putExtra(EXTRA_THEME, themeCode)
            .putExtra(EXTRA_PRESENT_MODE, presentMode)
            .putExtra(EXTRA_WHITE_STATUS_BAR_TEXT, whiteStatusBarText)
            .putExtra(EXTRA_SUPPORT_ROTATION, supportRotation)
            .putExtra(EXTRA_FORCE_FLOAT, forceFloat)
            .putExtra(EXTRA_FULL_SCREEN, fullScreen)
            .putExtra(EXTRA_SHOW_STATUS_BAR, showStatusBar)
            .putExtra(EXTRA_STATUS_BAR_COLOR, statusBarColor)
            .putExtra(EXTRA_DISABLE_POP, disablePop)
            .putExtra(EXTRA_SHOW_HOME_ACTION_BUTTON, showHomeActionButton)
            .putExtra(EXTRA_IS_FILE_LIBRARY, isFileLibrary)

        private fun launch(context: Context, intent: Intent) {
            // 非 Activity 上下文（应用上下文、View 的上下文）需新任务栈。
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Passes its eight arguments positionally into buildIntent's first eight parameters;
         * everything else takes buildIntent's defaults.
         */
        @JvmStatic
        fun startWebActivity(
            activity: Context,
            url: String,
            title: String?,
            showNavBar: Boolean,
            themeCode: String = "",
            presentMode: String = "",
            whiteStatusBarText: Boolean = false,
            supportRotation: Boolean = true,
        ) = launch(
            activity,
            buildIntent(activity, url, title, showNavBar, themeCode, presentMode, whiteStatusBarText, supportRotation)
        )

        /**
         * Requires an Activity, so launch never adds FLAG_ACTIVITY_NEW_TASK here.
         */
        @JvmStatic
        fun start(activity: Activity, url: String, title: String = "", isFileLibrary: Boolean = false) =
            launch(activity, buildIntent(activity, url, title, isFileLibrary = isFileLibrary))

        /**
         * Sets only URL and title; all display options keep buildIntent's defaults.
         */
        @JvmStatic
        fun open(context: Context, url: String, title: String) = launch(context, buildIntent(context, url, title))

        /**
         * A null preloadKey is put as a null extra, which getStringExtra returns as null, so
         * onCreate skips the pool.
         */
        @JvmStatic
        fun openWebPage(context: Context, url: String, title: String = "", showHomeActionButton: Boolean = false, preloadKey: String? = null) =
            launch(context, buildIntent(context, url, title, showHomeActionButton = showHomeActionButton).putExtra(EXTRA_PRELOAD_KEY, preloadKey))

        /**
         * JvmOverloads gives Java callers overloads that drop the trailing defaulted parameters
         * one at a time.
         */
        @JvmStatic
        @JvmOverloads
        fun openUrl(
            context: Context,
            url: String,
            title: String,
            showNavBar: Boolean = true,
            showStatusBar: Boolean = false,
            statusBarColor: Int = Color.WHITE,
            disablePop: Boolean = false,
            theme: String = "",
            presentMode: String = "",
        ) = launch(
            context,
            buildIntent(
                context, url, title, showNavBar, theme, presentMode,
                showStatusBar = showStatusBar, statusBarColor = statusBarColor, disablePop = disablePop
            )
        )

        /**
         * 离线包内的本地页面 [page]；页面文件不存在时返回 null。[overlay] 时以透明页承载。
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            source: String,
            page: String,
            showTitleBar: Boolean,
            showShare: Boolean,
            overlay: Boolean,
        ): Intent? {
            // page is resolved against the offline package root. isFile is false both for a
            // missing file and for a directory, and either case returns null.
            val file = File(WebResourceManager.getInstance().getRootDirectory(context), page)
            if (!file.isFile) return null
            // The overlay choice is applied by setClass after buildIntent, which always targets
            // DuMateWebActivity.
            val target = if (overlay) DuMateTranslucentWebActivity::class.java else DuMateWebActivity::class.java
            // showTitleBar is passed as showNavBar and the page goes in as a file Uri string. The
            // intent is returned unstarted for the caller to launch.
            return buildIntent(context, Uri.fromFile(file).toString(), "", showTitleBar)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_SHOW_SHARE, showShare)
                .setClass(context, target)
        }
    }
}
