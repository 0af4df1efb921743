/*
 * Turns activity, fragment and whole-app foreground and background transitions into BEHAVIOR log
 * events through Diagnostics.log. install registers one observer instance with the Application and
 * attaches a process-level observer. Each FragmentActivity gets the shared fragment callbacks when
 * it is created, and loses them when it is destroyed. Activities created before install therefore
 * produce no fragment events. Every page event names its kind and class, plus a hex identity hash
 * so that two live instances of the same page can be told apart.
 */
package com.baidu.dumate.diagnostics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class DiagnosticLifecycleObserver : Application.ActivityLifecycleCallbacks {

    /**
     * A single callback object is shared by all activities; unregistering works by passing back
     * this same instance.
     */
    private val fragments = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) { logFragmentEvent(f, "create") }
        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) { logFragmentEvent(f, "start") }
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) { logFragmentEvent(f, "resume") }
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) { logFragmentEvent(f, "pause") }
        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) { logFragmentEvent(f, "stop") }
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) { logFragmentEvent(f, "destroy") }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is androidx.fragment.app.FragmentActivity) {
            // The true flag registers recursively, so fragments nested inside other fragments are
            // logged as well.
            activity.supportFragmentManager?.registerFragmentLifecycleCallbacks(fragments, true)
        }
        logActivityEvent(activity, "create")
    }

    override fun onActivityStarted(activity: Activity) { logActivityEvent(activity, "start") }
    override fun onActivityResumed(activity: Activity) { logActivityEvent(activity, "resume") }
    override fun onActivityPaused(activity: Activity) { logActivityEvent(activity, "pause") }
    override fun onActivityStopped(activity: Activity) { logActivityEvent(activity, "stop") }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    /**
     * Destroy is logged first, then the fragment callbacks for this activity's manager are
     * removed, so later fragment events there are not reported.
     */
    override fun onActivityDestroyed(activity: Activity) {
        logActivityEvent(activity, "destroy")
        if (activity is androidx.fragment.app.FragmentActivity) {
            activity.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragments)
        }
    }

    private fun logFragmentEvent(fragment: Fragment, event: String) {
        logPageEvent(fragment, "fragment", event)
    }

    private fun logActivityEvent(activity: Activity, event: String) {
        logPageEvent(activity, "activity", event)
    }

    /**
     * Example: a fragment of class com.example.Foo being resumed logs page_resume with
     * kind=fragment, page=com.example.Foo and instance set to its identity hash in hex.
     */
    private fun logPageEvent(target: Any, kind: String, event: String) {
        Diagnostics.log(
            category = LogCategory.BEHAVIOR,
            event = "page_$event",
            attributes = mapOf(
                "kind" to kind,
                "page" to target.javaClass.name,
                "instance" to Integer.toHexString(System.identityHashCode(target))
            )
        )
    }

    companion object {
        /**
         * Guards against registering twice, which would log every event twice.
         */
        private var installed = false

        /**
         * A second call returns at once without registering anything.
         */
        fun install(application: Application) {
            if (installed) return
            installed = true
            application.registerActivityLifecycleCallbacks(DiagnosticLifecycleObserver())
            // The process lifecycle fires onStart and onStop for the app as a whole, not for a
            // single activity, giving the foreground and background events.
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    Diagnostics.log(LogCategory.BEHAVIOR, "app_foreground")
                }

                override fun onStop(owner: LifecycleOwner) {
                    Diagnostics.log(LogCategory.BEHAVIOR, "app_background")
                }
            })
        }
    }
}
