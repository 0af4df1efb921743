package process

import android.content.Context
import com.baidu.tzeditor.base.utils.ProcessUtils as ProcessNames

/**
 * The current process's name and whether it is the main one, held once per app. Until the user
 * has used the app (first_use), every process counts as the main one without a name lookup, so
 * LoginInitializer refreshes the state once sign-in setup has started.
 */
class ProcessUtils private constructor() {

    private val state = State()

    fun getState(): State = state

    inner class State {
        var processName: String? = null
            private set
        var isMainProcess: Boolean = true
            private set

        fun refresh() {
            processName = ProcessNames.getProcessName()
            isMainProcess = ProcessNames.isMainProcess()
        }
    }

    companion object {
        @Volatile
        private var instance: ProcessUtils? = null

        /** One state for the whole app, whichever context asks. */
        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): ProcessUtils =
            instance ?: synchronized(this) {
                instance ?: ProcessUtils().also { instance = it }
            }
    }
}
