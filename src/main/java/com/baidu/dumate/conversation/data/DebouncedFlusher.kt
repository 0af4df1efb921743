/*
 * Buffers values per key, merging repeated submits with merge, and passes each merged value to
 * onFlush when the key is drained. One mutex guards both maps, and onFlush always runs after the
 * lock is released.
 */
package com.baidu.dumate.conversation.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 按 key 合并提交的值，定时或手动刷新时把合并结果交给 onFlush。
 *
 * @param scope 定时刷新和 clear 使用的协程 scope
 */
class DebouncedFlusher<K, V : Any>(
    private val scope: CoroutineScope,
    private val mode: FlushMode<K>,
    private val merge: (V, V) -> V,
    private val onFlush: suspend (key: K, merged: V) -> Unit,
) {
    private val values = mutableMapOf<K, V>()
    private val jobs = mutableMapOf<K, Job>()
    private val mutex = Mutex()

    /** 提交一个值，合并进缓冲区 */
    suspend fun submit(key: K, value: V) {
        mutex.withLock {
            val existing = values[key]
            values[key] = if (existing != null) merge(existing, value) else value
            // A timer starts only if none is active, so later submits join the pending batch
            // without resetting the delay; with 48 ms, submits at 0 and 30 ms flush together near
            // 48 ms.
            if (mode is FlushMode.Timer && (jobs[key] == null || jobs[key]?.isActive != true)) {
                val ms = mode.policy.intervalFor(key)
                jobs[key] = scope.launch {
                    delay(ms)
                    mutex.withLock {
                        jobs.remove(key)
                        // If flush or flushAll already drained this key, remove returns null and
                        // onFlush is skipped.
                        values.remove(key)
                    }?.let { onFlush(key, it) }
                }
            }
        }
    }

    /** 立即刷某个 key */
    suspend fun flush(key: K) {
        mutex.withLock {
            jobs.remove(key)?.cancel()
            values.remove(key)
        }?.let { onFlush(key, it) }
    }

    /** 立即刷全部 */
    suspend fun flushAll() {
        val snapshot = mutex.withLock {
            jobs.values.forEach { it.cancel() }
            jobs.clear()
            // Copies and empties the buffer under the lock, so later submits start a new batch.
            values.toMap().also { values.clear() }
        }
        for ((key, value) in snapshot) {
            onFlush(key, value)
        }
    }

    /** 取消所有定时任务并丢弃缓冲区，不触发 onFlush */
    fun clear() {
        // Launched asynchronously, so submits that take the lock first are discarded too.
        scope.launch { mutex.withLock { jobs.values.forEach { it.cancel() }; jobs.clear(); values.clear() } }
    }

    /** 刷新模式 */
    sealed class FlushMode<out K> {
        /** 不定时刷新，只在 flush / flushAll 时交付 */
        object Immediate : FlushMode<Nothing>()

        /** 定时刷新：某个 key 有值后按策略给出的间隔自动刷新 */
        data class Timer<K>(val policy: IntervalPolicy<K>) : FlushMode<K>()
    }
}
