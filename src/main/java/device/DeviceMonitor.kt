/*
 * Listens for system memory callbacks on the application context and forwards each one to
 * ReporterRegistry as a named event. A single shared instance is started once.
 */
package device

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import reporter.ReporterRegistry

/**
 * Reports memory pressure on the device (trim requests and low memory) to the registered
 * reporters.
 */
class DeviceMonitor private constructor() : ComponentCallbacks2 {

    @Volatile
    private var started = false

    fun start(context: Context) {
        // Later calls return here, so the callbacks are registered only once.
        if (started) return
        started = true
        // Registered on the application context, so reports keep coming whichever activity is
        // alive.
        context.applicationContext.registerComponentCallbacks(this)
    }

    override fun onTrimMemory(level: Int) {
        // For example, level 15 is reported as "level=15".
        ReporterRegistry.getInstance().report("trim_memory", "level=$level")
    }

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {
        ReporterRegistry.getInstance().report("low_memory", "")
    }

    /**
     * Only memory events are reported, so configuration changes are ignored.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {}

    companion object {
        private val INSTANCE = DeviceMonitor()

        @JvmStatic
        fun getInstance(): DeviceMonitor = INSTANCE
    }
}
