/*
 * Runs the app's one-time startup of logging, growth collection, sensor hooking, login, push,
 * diagnostics, HTTP headers, device info and telemetry. It is reached through onAppForeground,
 * which first accepts privacy for first-time users, reports activity, then calls initialize. The
 * initialized flag makes every later call to initialize return at once, while the oaid fetch and
 * clipboard check in onAppForeground still run on each call.
 */
package com.baidu.dumate.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.diagnostics.Diagnostics
import com.baidu.dumate.module.growth.GrowthReporter
import com.baidu.dumate.scheme.ClipboardTracker
import com.baidu.dumate.util.DeviceIdUtil
import com.baidu.searchbox.common.security.DeviceInfoManager
import com.baidu.searchbox.datacollector.growth.GrowthCollectManager
import privacy.PrivacyState
import sensor.SensorBlocker
import app.push.PushHelper
import telemetry2.OTelBootstrap
import process.ProcessUtils

object LoginInitializer {

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var initialized = false

    fun initAppState() {
        ProcessUtils.getInstance(DuMateApplication.appContext).getState().refresh()
    }

    fun onAppForeground(activity: Activity) {
        if (!PrivacyState.hasUsedBefore()) {
            PrivacyState.acceptPrivacy()
        }
        GrowthReporter.reportUserActive("active")
        LoginInitializer.initialize(activity)
        DeviceIdUtil.getOaid(activity)
        ClipboardTracker.checkClipboardOnResume(activity)
    }

    fun initialize(activity: Activity) {
        // 只在首次调用时执行初始化
        if (initialized) return
        // The flag is set before the steps run, so if a step throws, later foreground calls do not
        // retry the rest.
        initialized = true

        LoginInitializer.postInitialize()

        DuMateApplication.application.initLokiLogging()

        GrowthCollectManager.init()

        SensorBlocker.setSensorHook(activity, false)

        LoginManager.init()

        PushHelper.initInBackground()

        Diagnostics.start()

        LoginManager.checkLoginState()

        DuMateApplication.application.setupHttpHeaders()

        DeviceInfoManager.init(511)

        OTelBootstrap.start()
    }

    fun postInitialize() {
        // The refresh is posted rather than called, so it runs later as a main-thread message
        // instead of inline.
        mainHandler.post {
            LoginInitializer.initAppState()
        }
    }
}
