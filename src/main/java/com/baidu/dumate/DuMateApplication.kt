/*
 * Sets up each app process in two stages: attachBaseContext records launch timing, publishes the
 * context to the global holders, gives WebView a per-process data directory and opens
 * shared-preference and MMKV storage, then onCreate installs crash handling, logging, networking,
 * lifecycle observers and activity callbacks. Many steps run only in the main process, and several
 * wait until the 'first_use' flag under 'app_user_logic' is false or PrivacyState reports prior
 * use. initApplication stores the single instance that the companion object hands out, and the
 * companion exposes it and the context under many names so existing Kotlin and Java callers
 * resolve.
 */
package com.baidu.dumate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.ArrayMap
import android.webkit.WebView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import apm.ApmHub
import app.dns.DnsWarmUp
import app.dns.HttpDnsSwitch
import app.network.diagnostics.NetworkErrorReporter
import app.push.PushHelper
import app.push.PushStartReporter
import app.report.RequestTimer
import app.startup.LaunchSpeedManager
import app.startup.NewUserFlags
import app.startup2.IdleInitializer
import bootstrap.CrashHandlerInstaller
import bootstrap.StartupChecks
import client.ClientInfo
import com.baidu.dumate.activity.camera.ScanToggleState
import com.baidu.dumate.activity.debug.CloudSwitchRegistry
import com.baidu.dumate.conversation.data.WorkspaceDependencies
import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import com.baidu.dumate.conversation.data.local.InputDraftCache
import com.baidu.dumate.conversation.data.local.TodoRepository
import com.baidu.dumate.conversation.data.prefetch.PrefetchManager
import com.baidu.dumate.diagnostics.DiagnosticsHub
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.markdown.GlideDrawableLoader
import com.baidu.dumate.module.growth.GrowthPageStatusCache
import com.baidu.dumate.module.growth.GrowthStarter
import com.baidu.dumate.module.growth.HomeOpDailyState
import com.baidu.dumate.module.growth.LoginBonusInfoCache
import com.baidu.dumate.request.CloudInitRequest
import com.baidu.dumate.request.FeatureControlRequest
import com.baidu.dumate.request.HomepageMomentControlRequest
import com.baidu.dumate.request.IpLocationApi
import com.baidu.dumate.scheme.ClipboardTracker
import com.baidu.dumate.scheme.SchemeService
import com.baidu.dumate.store.BoosterTaskStore
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.haokan.context.AppContext
import com.baidu.pyramid.runtime.multiprocess.MultiProcessHelper
import com.baidu.pyramid.runtime.multiprocess.MultiProcessInit
import com.baidu.searchbox.StartupCountStatsController
import com.baidu.searchbox.cloudcontrol.CloudControlManager
import com.baidu.searchbox.common.runtime.AppRuntimeInit
import com.baidu.searchbox.common.security.DeviceInfoManager
import com.baidu.searchbox.config.AppConfig
import com.baidu.searchbox.logsystem.basic.Loki
import com.baidu.searchbox.ruka.Ruka
import com.baidu.tzeditor.base.model.BaseApplication
import com.baidu.tzeditor.base.utils.AppContextHolder
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.NetUtils
import com.baidu.tzeditor.base.utils.ProcessUtils
import com.baidu.tzeditor.hook.FixSpANRUtil
import com.baidu.tzeditor.net.model.HttpHeaders
import com.baidu.ubc.DumateUbcManager
import com.baidu.ubc.UbcEventLogger
import com.baidu.ubc.UbcMainProcessInit
import com.baidu.ubc.UbcStartup
import com.github.anrwatchdog.ANRWatchDog
import crash.UncaughtExceptionHandler
import device.DeviceMonitor
import device.DiagnosticLogger
import imageloader.ImageLoaderRegistry
import launch.FirstUseInitializer
import mmkv.MmkvManager
import net.AppComponent
import net.NetBootstrap
import net.NetClient
import net.NetInitializer
import netconfig.NetConfig
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import privacy.PrivacyState
import reporter.ReporterRegistry
import sdk.SdkInitializer
import telemetry2.OTelBootstrap
import useragent.UserAgentProvider
import watcher.ActivityWatcher
import app.AppManager

class DuMateApplication : BaseApplication() {

    /**
     * Captured when the object is constructed, before attachBaseContext runs; it becomes the app
     * create time and the start of the 'init2attach' span.
     */
    val startTimeMillis = System.currentTimeMillis()

    override fun activityDestroyed(activity: Activity) {

        super.activityDestroyed(activity)

    }

    override fun attachBaseContext(base: Context) {

        super.attachBaseContext(base)

        // Started right after the base context exists, ahead of every other setup step.
        RequestTimer.markStart("appLaunch")

        // The global context is published first so the later steps here and in onCreate can reach
        // it.
        AppContextHolder.init(this)
        AppContext.setContext(this)

        AppRuntimeInit.onApplicationattachBaseContext(this)

        MultiProcessInit.init(this)

        UbcStartup.init(this)

        AppConfig.init(false, false, false, false)

        // Must run before any WebView is created in this process, because the suffix cannot be set
        // after that.
        setWebViewDataDirectorySuffix()

        // Storage opens here because the first_use read on the next line depends on it.
        initStorage()

        // Defaults to true, so a fresh install with no stored value counts as first use.
        val firstUse = SharedPrefsStore.getInstance().getBoolean("app_user_logic", "first_use", true)
        FirstUseInitializer.init(this, firstUse!!)

        // Worked example: constructed at 1000 ms and reaching this point at 1040 ms records
        // 'init2attach' as the span from 1000 to 1040.
        if (ProcessUtils.isMainProcess()) {
            LaunchSpeedManager.getInstance().setAppCreateTime(startTimeMillis)
            LaunchSpeedManager.getInstance().recordModuleSpan("App", "init2attach", startTimeMillis, System.currentTimeMillis())
            LaunchSpeedManager.getInstance().beginModuleTime("App", "attachContext")
        }

    }

    /**
     * Kills its own process when Resources is null; onCreate calls it after the startup checks.
     */
    fun exitIfResourcesMissing() {

        if (resources == null) {

            Process.killProcess(Process.myPid())

        }

    }

    fun startAnrWatchdog() {

        // Treats the main thread as blocked after 5000 ms; on an ANR the listener only prints the
        // stack trace and the process keeps running.
        val anrWatcher = ANRWatchDog(5000)

        anrWatcher.setReportMainThreadOnly()

        anrWatcher.setANRListener { error -> error.printStackTrace() }


        anrWatcher.start()

    }

    override fun initApplication(isMainProcess: Boolean) {

        // Set here, so reading instance before initApplication runs throws for the uninitialised
        // lateinit.
        instance = this

        BaseApplication.mContext = applicationContext

        if (isMainProcess) {

            // Debug logging only for debug version names
            if ("1.17.0.10".contains("debug")) {
                AppLogger.getInstance().setDebug(true)
            } else {
                AppLogger.getInstance().setDebug(false)
            }

            SdkInitializer.getInstance().init(this)

            // Gets an empty base string plus the client id and version; setupHttpHeaders repeats
            // this same init later in onCreate.
            NetInitializer.getInstance().init(this, "", ClientInfo.getInstance().getClientId(), ClientInfo.getInstance().getClientVersion())

            // Raises OkHttp's limit of concurrent requests to one host from its default of 5 to 8.
            AppComponent.getInstance().okHttpClient.dispatcher.maxRequestsPerHost = 8

            // All requests on this client resolve names through the DNS that HttpDnsSwitch builds.
            AppComponent.getInstance().setDns(HttpDnsSwitch.createDns())

        }

    }

    fun initStartupHooks() {}

    fun initRuntimeHooks() {}

    fun initLokiLogging() {

        // A Loki service process only starts the service and returns, skipping the native logging,
        // startup counting and Ruka monitors below.
        if (Loki.isLokiService(MultiProcessHelper.getProcessName())) {
            Loki.initService()
            return
        }

        Loki.init(this)
        Loki.initNative(this)

        StartupCountStatsController.resetDefaultUploadID()
        StartupCountStatsController.init()

        // UBC init and the cloud-control request run only in the main process.
        if (MultiProcessHelper.isMainProcess()) {
            UbcMainProcessInit.init()
            CloudControlManager.getInstance().requestCloudControl("0")
        }

        // Ruka's ANR, looper and block monitors start in every process that is not the Loki
        // service.
        Ruka.startAnrMonitor(this)
        Ruka.startLooperMonitor(this)
        Ruka.startBlockMonitor(this)

    }

    fun setupHttpHeaders() {

        if (ProcessUtils.isMainProcess()) {

            NetInitializer.getInstance().init(this, "", ClientInfo.getInstance().getClientId(), ClientInfo.getInstance().getClientVersion())

            // Headers are configured only once first use has been cleared; on a first launch
            // NetClient keeps the config it already had.
            if (!SharedPrefsStore.getInstance().getBoolean("app_user_logic", "first_use", true)) {

                val headers: MutableMap<String, String> = ArrayMap()

                headers["User-Agent"] = UserAgentProvider.getUserAgent()

                val params = ArrayMap<String, String>()

                // Empty base string, 10 for each of the three long values, the User-Agent header
                // and an empty parameter map.
                val config = NetConfig("", 10L, 10L, 10L, headers, params)

                NetClient.configure(config)

                HttpHeaders.setUserAgent(UserAgentProvider.getUserAgent())

            }

        }

    }

    fun initFrameworkHooks() {}

    override fun onCreate() {

        // Installed before super.onCreate so exceptions thrown during base-class setup also reach
        // it.
        UncaughtExceptionHandler.install(this)

        super.onCreate()

        // Runs before other components start posting through the default EventBus.
        initEventBus()

        CloudSwitchRegistry.init()

        ScanToggleState.reset()

        val privacyState = PrivacyState

        // Loki logging starts only for users who have used the app before; the same check gates
        // push init at onStart and DiagnosticsHub at the end.
        if (privacyState.hasUsedBefore()) {
            initLokiLogging()
        }

        initStartupHooks()

        ApmHub.getInstance().attach(this)

        DispatchLocalStore.initialize(this)

        InputDraftCache.init(this)

        ImageLoaderRegistry.register(GlideDrawableLoader())

        if (ProcessUtils.isMainProcess()) {
            // These refreshes run from the login callback, so feature control, cloud init, IP
            // location and the growth caches reload after a login; PrefetchManager registration is
            // pushed out through IdleInitializer.
            LoginManager.addLoginCallback(true) {
                FeatureControlRequest().requestFeatureControl()
                HomepageMomentControlRequest.refreshMomentSwitch()
                CloudInitRequest().start()
                IpLocationApi().fetchIpLocation()
                GrowthPageStatusCache.refresh()
                LoginBonusInfoCache.refresh()
                HomeOpDailyState.refresh()
                IdleInitializer.runAfterDelay {
                    PrefetchManager.registerLoginCallback()
                }
            }
            DeviceMonitor.getInstance().start(this@DuMateApplication)
            // Observes the whole process, not one activity, so the hourly IP-location refresh runs
            // only while some activity is visible.
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                private val handler = Handler(Looper.getMainLooper())

                private val dataRequest = IpLocationApi()

                // Skips the request when nobody is logged in, but the hourly chain keeps going.
                private fun refreshIfLoggedIn() {
                    if (!LoginManager.isLoggedIn()) return
                    dataRequest.fetchIpLocation()
                }

                // Runnable 定时执行（每小时，仅当前台可见时）
                private val refreshTask = object : Runnable {
                    // Reposts itself each time, so a single removeCallbacks stops the whole chain.
                    override fun run() {
                        refreshIfLoggedIn()
                        handler.postDelayed(this, 3600_000)
                    }
                }

                // Worked example: foreground at t=0 fetches at once and schedules t=3600000 ms; a
                // stop at t=1800000 ms cancels that run, and the next start fetches at once again.
                override fun onStart(owner: LifecycleOwner) {
                    // 上报app启动事件
                    DumateUbcManager.reportOpenApp()
                    PushStartReporter.reportAppStart(this@DuMateApplication)
                    // 先取消已有的定时任务，防止重复添加
                    handler.removeCallbacks(refreshTask)
                    // 立即执行一次
                    refreshIfLoggedIn()
                    // 开启定时任务（每小时，仅前台可见）
                    handler.postDelayed(refreshTask, 3600_000)
                    // Push starts in the background only after prior use.
                    if (PrivacyState.hasUsedBefore()) {
                        PushHelper.initInBackground()
                    }
                    NetworkErrorReporter.startProbe()
                }

                // Removing the task here keeps the refresh from running while the app is in the
                // background.
                override fun onStop(owner: LifecycleOwner) {
                    // 停止定时任务
                    handler.removeCallbacks(refreshTask)
                    OTelBootstrap.onBackground()
                    NetworkErrorReporter.stopProbe()
                }
            })

            BoosterTaskStore.load()
            GrowthStarter.start(this)
        }
        FixSpANRUtil.fixSpANR()
        ApmHub.getInstance().addListener(ActivityWatcher())

        if (ProcessUtils.isMainProcess()) {
            NewUserFlags.init(this)
            // Returning users get DNS warm-up and a session refresh; a first launch skips both.
            if (!SharedPrefsStore.getInstance()
                    .getBoolean("app_user_logic", "first_use", true)
            ) {
                DnsWarmUp.warmUpDns(getAppContext())
                LoginManager.refreshSession()
            }
        }
        UbcStartup.start()

        // Runs NetInitializer again and, after first use, applies the User-Agent headers.
        setupHttpHeaders()

        initRuntimeHooks()

        initFrameworkHooks()

        startAnrWatchdog()

        CrashHandlerInstaller.install(this)

        // These checks run after both crash handlers are installed.
        StartupChecks.verifyEnvironment()
        StartupChecks.verifyDependencies()
        StartupChecks.verifyConfig()

        exitIfResourcesMissing()

        if (ProcessUtils.isMainProcess()) {
            // Closes the 'create' span and opens 'create2create', which ends outside this method.
            LaunchSpeedManager.getInstance().endModuleTime("App", "create")
            LaunchSpeedManager.getInstance().beginModuleTime("App", "create2create")
            LaunchSpeedManager.getInstance().markMainEnd()
        }

        if (ProcessUtils.isMainProcess()) {
            ReporterRegistry.getInstance().register(DiagnosticLogger())
        }

        // The network bootstrap runs on its own thread so onCreate does not wait for it.
        Thread { NetBootstrap.start(AppContext.getContext()) }.start()
        // The context is set before the mapping-cache read starts on the next thread.
        DeviceInfoManager.setContextAndIPC(this, false)
        Thread { DeviceInfoManager.readMappingCache(this) }.start()
        NetUtils.init(this)
        SchemeService.registerDefaultHandlers()
        registerActivityLifecycleCallbacks(ClipboardTracker())
        // Keeps the activity stack that AppManager.getActivityList() gives other screens.
        registerActivityLifecycleCallbacks(AppManager.getInstance())

        // Diagnostics attach only in the main process and only for users who have used the app
        // before.
        if (ProcessUtils.isMainProcess() && privacyState.hasUsedBefore()) {
            DiagnosticsHub.attach(this)
        }

    }

    override fun onTerminate() {

        super.onTerminate()

        // Releases the prefs store; Android calls onTerminate only on emulators.
        SharedPrefsStore.getInstance().release()

    }

    fun enableEventBusSubscriberThrow() {

        try {

            // Reflection sets EventBus's private flag so subscriber exceptions are rethrown
            // instead of only logged; if the field is missing or inaccessible the default
            // behaviour stays.
            val throwSubscriberExceptionField = EventBus::class.java.getDeclaredField("throwSubscriberException")

            throwSubscriberExceptionField.isAccessible = true

            throwSubscriberExceptionField.setBoolean(EventBus.getDefault(), true)

        } catch (e: Exception) {

            // 设置失败则忽略

            // Setting failure is ignored

        }

    }

    /**
     * Must run before the first_use read in attachBaseContext.
     */
    fun initStorage() {

        SharedPrefsStore.getInstance().init(this)

        MmkvManager.setErrorListener(MmkvErrorReporter())

    }

    /**
     * Logs each MMKV integrity failure as a UBC event with id '4457', carrying the mmap id and the
     * failure type, posted on the main thread 5000 ms after the callback.
     */
    class MmkvErrorReporter : MmkvManager.MmkvErrorListener {

        override fun onMMKVCRCCheckFail(mmapID: String) {

            // The JSON error is caught inside the posted block, so the event is still logged with
            // whichever fields were put.
            Handler(Looper.getMainLooper()).postDelayed({

                val args = JSONObject()

                try {

                    args.put("mmapID", mmapID)

                    args.put("type", "onMMKVCRCCheckFail")

                } catch (e: JSONException) {

                    e.printStackTrace()

                }

                UbcEventLogger.logExtEvent("dumate",

                        "mmkv", "mmkv", "mmkv", "4457", args)

            }, 5000)

        }

        override fun onMMKVFileLengthError(mmapID: String) {

            // Same event and delay as the CRC case; only the 'type' value differs.
            Handler(Looper.getMainLooper()).postDelayed({

                val args = JSONObject()

                try {

                    args.put("mmapID", mmapID)

                    args.put("type", "onMMKVFileLengthError")

                } catch (e: JSONException) {

                    e.printStackTrace()

                }

                UbcEventLogger.logExtEvent("dumate",

                        "mmkv", "mmkv", "mmkv", "4457", args)

            }, 5000)

        }


    }

    fun setWebViewDataDirectorySuffix() {

        // setDataDirectorySuffix exists only from API 28, so older devices share the default
        // directory across processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // 多进程情况下要设置WebView的目录

            // Multi-process situation requires setting the directory of WebView

            try {

                // 获取当前进程名。

                // Get current process name.

                val processName = Application.getProcessName()

                // WebView data directories cannot be shared between processes, so each process
                // takes its own name as the suffix.
                WebView.setDataDirectorySuffix(processName)

            } catch (ex: Throwable) {

                // A failure here is printed and startup continues.
                ex.printStackTrace()

            }

        }

    }

    fun initEventBus() {

        enableEventBusSubscriberThrow()

    }

    companion object {
        /**
         * Private setter; the JVM getter is renamed requireInstance so it does not clash with
         * getInstance below.
         */
        lateinit var instance: DuMateApplication
            @JvmName("requireInstance") get
            private set

        @JvmStatic
        fun getApplicationInstance(): DuMateApplication {
            // Every alias below resolves to this same instance.
            return instance!!
        }

        @JvmStatic
        fun getAppContext(): Context {

            // Returns the context that initApplication stored in BaseApplication.mContext.
            return BaseApplication.getContext()

        }

        // The other forms its callers use for the application and its context.
        @JvmStatic
        fun getInstance(): DuMateApplication = getApplicationInstance()

        @JvmStatic
        fun get(): DuMateApplication = getApplicationInstance()

        @JvmStatic
        fun getApp(): DuMateApplication = getApplicationInstance()

        /**
         * Kotlin-property form of the same instance.
         */
        val application: DuMateApplication
            get() = getApplicationInstance()

        // No @JvmStatic: BaseApplication's own static getContext() has this JVM signature.
        fun getContext(): Context = getAppContext()

        @JvmStatic
        fun appContext(): Context = getAppContext()

        /**
         * Renamed JVM getter so it does not clash with the appContext() function above.
         */
        val appContext: Context
            @JvmName("appContextValue") get() = getAppContext()

        @JvmStatic
        fun applicationContext(): Context = getAppContext()

        // Not @JvmStatic: a static getApplicationContext() would clash with the inherited one.
        fun getApplicationContext(): Context = getAppContext()

        /**
         * Renamed JVM getter so it does not clash with the getApplicationContext() function above.
         */
        val applicationContext: Context
            @JvmName("applicationContextValue") get() = getAppContext()

        /** What every chat workspace is built with: the default remote API and the app's todo store. */
        @JvmStatic
        fun workspaceDependencies(): WorkspaceDependencies =
            WorkspaceDependencies(todoRepository = TodoRepository.getOrCreate(getAppContext()))
    }

    /** The form RequestHeaders reaches the application context by. */
    object ApplicationContextHolder {
        @JvmStatic
        fun getContext(): Context = getAppContext()
    }

}
