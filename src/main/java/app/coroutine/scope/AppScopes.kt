package app.coroutine.scope

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * A SupervisorJob, not a plain Job: one failing child does not cancel the whole scope, and later
 * launches in it still start.
 */
val mainScope: CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Main)

val ioScope: CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.IO)

val defaultScope: CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Default)

// 所有任务串行在同一个工作线程上执行
val singleThreadScope: CoroutineScope = CoroutineScope(
    SupervisorJob() +
            Executors
                .newSingleThreadExecutor {
                    Thread(it, "scope_single_work_thread")
                }
                .asCoroutineDispatcher()
)
