package com.baidu.dumate.request

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Tagline 仓库 —— 集中管理缓存。
 *
 * 缓存策略：仅内存缓存，进程内复用，进程销毁后失效。
 */
object TaglineRepository {

    /** 内存缓存 */
    @Volatile
    private var cachedTagline: String? = null

    /** 统一的拉取 Flow —— 先 emit 缓存，再 emit 网络最新值 */
    fun taglineFlow(): Flow<String> = flow {
        // 先吐出缓存（若有）
        cachedTagline?.let { emit(it) }
        // 再发请求，网络成功则覆盖 & 再次 emit
        runCatching {
            // Any failure is swallowed. The flow then ends having emitted only the cached value,
            // or nothing on first use.
            ActivityTaglinesRequest().fetchActivityTaglines("mobile_to_pc").banner
        }.onSuccess { fresh ->
            cachedTagline = fresh
            emit(fresh)
        }
    }
}
