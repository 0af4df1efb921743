package worker

import chat.ChatFeatures
import java.util.concurrent.Executor

/** Where the chat list computes its diffs off the main thread. */
object DiffWorker {
    /** When off, diffs run on the calling thread. */
    @Volatile
    var enabled = true

    fun isEnabled(): Boolean = enabled

    fun executor(): Executor = ChatFeatures.diffExecutor
}
