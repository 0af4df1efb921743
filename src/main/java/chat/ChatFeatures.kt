/*
 * Process-wide chat feature flags, each volatile and true by default, plus two lazily built
 * single-thread daemon executors for Markdown parsing and message diffing.
 */
package chat

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 对话系统全局功能开关 + 后台线程池持有者。
 *
 * 各开关默认开启。
 */
object ChatFeatures {
    /**
     * Volatile makes a flag write visible to other threads; no lock orders changes across flags.
     */
    @Volatile var isStreamingEnabled = true
    @Volatile var isRenderingEnabled = true
    @Volatile var isAutoSaveEnabled = true
    @Volatile var isScrollEnabled = true
    @Volatile var isCacheEnabled = true
    @Volatile var isAnimationEnabled = true
    @Volatile var isHistoryEnabled = true

    /**
     * Markdown 解析线程池：单个守护线程，首次使用时创建。
     */
    private val parserExecutorLazy by lazy {
        // One thread runs tasks in submission order; daemon status keeps it from holding the JVM
        // open.
        Executors.newSingleThreadExecutor { r ->
            Thread(r, "md-parser").apply { isDaemon = true }
        }
    }

    /**
     * Typed as Executor, so callers can submit work but see no shutdown method.
     */
    val parserExecutor: Executor get() = parserExecutorLazy

    /**
     * 消息列表 diff 计算线程池：单个守护线程，首次使用时创建。
     */
    private val diffExecutorLazy by lazy {
        Executors.newSingleThreadExecutor { r ->
            Thread(r, "chat-diff").apply { isDaemon = true }
        }
    }

    val diffExecutor: Executor get() = diffExecutorLazy
}
