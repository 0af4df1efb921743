package device

import android.util.Log
import reporter.ReporterRegistry

/**
 * Writes reported device events to the log.
 */
class DiagnosticLogger : ReporterRegistry.Reporter {

    override fun report(event: String, detail: String) {
        Log.i(TAG, "$event: $detail")
    }

    companion object {
        private const val TAG = "DeviceDiagnostic"
    }
}
