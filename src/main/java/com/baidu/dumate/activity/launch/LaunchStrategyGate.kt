/*
 * Keeps a shared launch strategy state and tells listeners whether it was consumed, delivering
 * results on the main thread. The volatile field allows lock-free reads, while addListener checks
 * the state under the object lock.
 */
package com.baidu.dumate.activity.launch

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object LaunchStrategyGate {

    enum class State { IDLE, IN_FLIGHT, CONSUMED }

    fun interface Listener {
        fun onResult(consumed: Boolean)
    }

    @Volatile
    private var state: State = State.IDLE
    private val listeners = CopyOnWriteArrayList<Listener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    val isConsumed: Boolean
        get() = state == State.CONSUMED

    val isInFlight: Boolean
        get() = state == State.IN_FLIGHT

    /** 请求进行中时登记监听；否则立即（在主线程）回调当前结果。 */
    fun addListener(listener: Listener) {
        // IDLE answers false and CONSUMED answers true at once; IN_FLIGHT stores the listener and
        // yields null, so nothing is called now.
        val result: Boolean? = synchronized(this) {
            when (state) {
                State.IDLE -> false

                State.IN_FLIGHT -> {
                    listeners.add(listener)
                    null
                }

                State.CONSUMED -> true
            }
        }
        if (result != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onResult(result)
            } else {
                mainHandler.post { listener.onResult(result) }
            }
        }
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
