package com.baidu.ubc

import android.content.Context
import com.baidu.pyramid.runtime.service.ServiceManager

/**
 * UBC start-up in the application: init binds the UBC service before the first event is logged.
 * The UBC SDK of this build records events in memory and has no uploader to start.
 */
object UbcStartup {
    @JvmStatic
    fun init(context: Context) {
        ServiceManager.getService(UBCManager.SERVICE_REFERENCE)
    }

    @JvmStatic
    fun start() {
    }
}
