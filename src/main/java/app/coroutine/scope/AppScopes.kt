package app.coroutine.scope

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * A plain Job, not SupervisorJob: one failing child cancels the whole scope, and later launches in
 * it never start.
 */
val mainScope: CoroutineScope =
    CoroutineScope(Job() + Dispatchers.Main)

val ioScope: CoroutineScope =
    CoroutineScope(Job() + Dispatchers.IO)

val defaultScope: CoroutineScope =
    CoroutineScope(Job() + Dispatchers.Default)

// 所有任务串行在同一个工作线程上执行
val singleThreadScope: CoroutineScope = CoroutineScope(
    Job() +
            Executors
                .newSingleThreadExecutor {
                    Thread(it, "scope_single_work_thread")
                }
                .asCoroutineDispatcher()
)
