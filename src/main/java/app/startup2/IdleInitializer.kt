package app.startup2

import android.os.Handler
import android.os.Looper

/**
 * Defers start-up work that nothing waits for: the block runs on the main thread, first after a
 * delay and then only once the main queue is idle, so it does not compete with the first frames.
 */
object IdleInitializer {

    private const val DELAY_MS = 3000L

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runAfterDelay(block: () -> Unit) {
        handler.postDelayed({
            Looper.myQueue().addIdleHandler {
                block()
                false
            }
        }, DELAY_MS)
    }
}
