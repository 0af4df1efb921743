/*
 * Hands each report to every registered reporter in registration order, on the caller's thread.
 * The copy-on-write list lets register run during a report.
 */
package reporter

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes each reported event to every registered reporter.
 */
class ReporterRegistry private constructor() {

    interface Reporter {
        fun report(event: String, detail: String)
    }

    private val reporters = CopyOnWriteArrayList<Reporter>()

    fun register(reporter: Reporter) {
        // addIfAbsent skips an equal reporter, so none receives an event twice.
        reporters.addIfAbsent(reporter)
    }

    fun report(event: String, detail: String) {
        reporters.forEach { it.report(event, detail) }
    }

    companion object {
        private val INSTANCE = ReporterRegistry()

        @JvmStatic
        fun getInstance(): ReporterRegistry = INSTANCE
    }
}
