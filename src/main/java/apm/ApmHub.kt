package apm

import android.app.Application
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the application's activity lifecycle to the listeners added here. Listeners added before
 * attach are registered when attach runs; later ones are registered at once.
 */
class ApmHub private constructor() {

    private val listeners = CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>()

    @Volatile
    private var application: Application? = null

    fun attach(application: Application) {
        if (this.application != null) return
        this.application = application
        listeners.forEach { application.registerActivityLifecycleCallbacks(it) }
    }

    fun addListener(listener: Application.ActivityLifecycleCallbacks) {
        if (!listeners.addIfAbsent(listener)) return
        application?.registerActivityLifecycleCallbacks(listener)
    }

    companion object {
        private val INSTANCE = ApmHub()

        @JvmStatic
        fun getInstance(): ApmHub = INSTANCE
    }
}
