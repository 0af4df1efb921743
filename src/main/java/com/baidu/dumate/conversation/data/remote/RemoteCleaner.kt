package com.baidu.dumate.conversation.data.remote

/**
 * 远程 client 缓存清理的抽象，生产实现见 [DefaultRemoteCleaner]。
 */
interface RemoteCleaner {
    /**
     * This suspends, so it must be called from a coroutine, and implementations may wait on work
     * while clearing.
     */
    suspend fun clear()
}
