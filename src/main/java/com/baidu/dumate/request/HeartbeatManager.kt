/*
 * Runs a repeating device heartbeat on the main handler. start posts the shared runnable at once,
 * and each run sends a DeviceHeartbeatRequest and reposts itself 60 seconds later until stop
 * removes it.
 */
package com.baidu.dumate.request

import com.baidu.tzeditor.base.utils.ExecutorUtils

/**
 * 设备心跳管理（单例）
 *
 * 职责：
 * - 管理心跳任务的启动/停止
 * - 每 60 秒上报一次设备状态
 * - 自动在主线程执行
 */
class HeartbeatManager private constructor() {

    /**
     * A single runnable instance is reused, so removeCallbacks in start and stop can find its
     * pending post.
     */
    private val heartbeatTask: Runnable = HeartbeatRunnable()

    companion object {
        @Volatile
        private var INSTANCE: HeartbeatManager? = null

        @JvmStatic
        fun getInstance(): HeartbeatManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: HeartbeatManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * 启动心跳（立即执行一次，然后每 60 秒执行一次）
     */
    fun start() {
        // 移除旧任务，避免重复
        ExecutorUtils.mainHandler().removeCallbacks(heartbeatTask)
        // 立即执行一次
        ExecutorUtils.mainHandler().post(heartbeatTask)
    }

    /**
     * 停止心跳
     */
    fun stop() {
        ExecutorUtils.mainHandler().removeCallbacks(heartbeatTask)
    }

    private class HeartbeatRunnable : Runnable {
        override fun run() {
            val request = DeviceHeartbeatRequest()
            request.sendHeartbeat()
            // 下次心跳 60 秒后
            ExecutorUtils.mainHandler().postDelayed(this, 60_000)
        }
    }
}
