/*
 * Derives a time-based progress hint for a running reasoning or tool part and tells the caller how
 * long to wait before the hint next changes. buildView fixes a start time per key in a mutable
 * map, which can be seeded by the constructor, replaced by restore and copied out by snapshot. It
 * then picks a config from the part type or tool name and passes the elapsed time to
 * buildViewForConfig. That method walks a fixed schedule: the original text until startMs, then
 * the first and second copies for one interval each, then the third copy, which gains a running
 * duration after five more seconds. Callers are expected to call buildView again after
 * nextDelayMs.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.conversation.model.domain.Part

/**
 * Tracks when running parts started and derives progress hint copy from the elapsed time.
 */
class ProgressHintTracker(
    receivedAtByKey: Map<String, Long> = emptyMap()
) {
    /**
     * Start timestamps keyed by the caller's key. An entry, once stored, stays until restore
     * replaces the whole map, so later calls measure from the same start.
     */
    private val trackedStartsBySession = receivedAtByKey.toMutableMap()

    /**
     * nextDelayMs is null only when no config applies. timerOnly is true once the third copy
     * carries a duration suffix.
     */
    data class View(
        val text: String,
        val active: Boolean,
        val nextDelayMs: Long?,
        val timerOnly: Boolean = false
    )

    private data class Config(
        val startMs: Long,
        val intervalMs: Long,
        val copies: List<String>
    )

    fun restore(snapshot: Map<String, Long>) {
        trackedStartsBySession.clear()
        trackedStartsBySession.putAll(snapshot)
    }

    fun snapshot(): Map<String, Long> {
        return trackedStartsBySession.toMap()
    }

    fun buildView(
        key: String,
        originalText: String,
        part: Part,
        partUpdatedAt: Long,
        normalizedToolName: String?
    ): View {
        // The first call for a key fixes its start: the part's own start time if present, else
        // partUpdatedAt, which gives zero elapsed on that call.
        val startAt = trackedStartsBySession.getOrPut(key) {
            getDurationMs(part) ?: partUpdatedAt
        }
        // The part-derived key wins. normalizedToolName is used only when the part is neither
        // reasoning nor a tool with a config.
        val configKey = resolveConfigKey(part)
            ?: normalizedToolName?.lowercase()?.trim()
        return buildViewForConfig(originalText, configKey, partUpdatedAt - startAt)
    }

    private fun getDurationMs(part: Part): Long? {
        return when {
            part is Part.ReasoningPart -> part.time?.start
            part is Part.ToolPart -> part.time?.start
            else -> null
        }
    }

    private fun resolveConfigKey(part: Part): String? {
        return when {
            part is Part.ReasoningPart -> "reasoning"
            part is Part.ToolPart -> {
                val normalizedToolName = part.toolName.lowercase().trim()
                when {
                    // requirementread tools share the reasoning schedule and copy.
                    normalizedToolName == "requirementread" -> "reasoning"
                    configs.containsKey(normalizedToolName) -> normalizedToolName
                    else -> null
                }
            }
            else -> null
        }
    }

    private fun buildViewForConfig(
        originalText: String,
        configKey: String?,
        elapsedMs: Long
    ): View {
        // A null or unknown key returns the original text, inactive, with no follow-up delay.
        val config = configKey?.lowercase()?.trim()?.let(configs::get)
            ?: return View(
                text = originalText,
                active = false,
                nextDelayMs = null,
                timerOnly = false
            )

        // Negative elapsed time, such as a start later than partUpdatedAt, counts as zero.
        val normalizedElapsedMs = elapsedMs.coerceAtLeast(0L)
        if (normalizedElapsedMs < config.startMs) {
            return View(
                text = originalText,
                active = false,
                nextDelayMs = config.startMs - normalizedElapsedMs,
                timerOnly = false
            )
        }

        val visibleElapsedMs = normalizedElapsedMs - config.startMs
        if (visibleElapsedMs < config.intervalMs) {
            return View(
                text = config.copies[0],
                active = true,
                nextDelayMs = config.intervalMs - visibleElapsedMs,
                timerOnly = false
            )
        }

        if (visibleElapsedMs < config.intervalMs * 2) {
            return View(
                text = config.copies[1],
                active = true,
                nextDelayMs = config.intervalMs * 2 - visibleElapsedMs,
                timerOnly = false
            )
        }

        // With startMs and intervalMs of 5000, an elapsed 18400 gives visible 13400 and remainder
        // 3400, so there is no suffix and the next delay is 1600. An elapsed 27300 gives remainder
        // 12300, suffix " 12s" and next delay 700, so the counter refreshes on each whole second.
        val remainderMs = visibleElapsedMs - (config.intervalMs * 2)
        val durationSec = if (remainderMs >= 5_000L) remainderMs / 1_000L else null
        val durationSuffix = durationSec?.let { " ${formatDuration(it)}" }.orEmpty()
        val bodyText = "${config.copies[2]}$durationSuffix"
        val nextDelayMs = durationSec?.let { 1_000L - (remainderMs % 1_000L) } ?: (5_000L - remainderMs)

        return View(
            text = bodyText,
            active = true,
            nextDelayMs = nextDelayMs,
            timerOnly = durationSec != null
        )
    }

    /**
     * 45 gives "45s" and 75 gives "1m 15s". Minutes are not rolled into hours.
     */
    private fun formatDuration(seconds: Long): String {
        if (seconds < 60) {
            return "${seconds}s"
        }
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return "${minutes}m ${remainingSeconds}s"
    }

    companion object {
        /**
         * Every entry has exactly three copies, read at indexes 0 to 2 by buildViewForConfig. Keys
         * are lowercase to match the normalized lookup.
         */
        private val configs: Map<String, Config> = mapOf(
            "task" to Config(
                startMs = 5_000L,
                intervalMs = 5_000L,
                copies = listOf(
                    "拆解任务步骤",
                    "推进各项关键步骤",
                    "还有多个步骤在推进完成"
                )
            ),
            "bash" to Config(
                startMs = 5_000L,
                intervalMs = 5_000L,
                copies = listOf(
                    "启动任务执行",
                    "处理当前执行步骤",
                    "当前执行耗时较长，加速处理中"
                )
            ),
            "read" to Config(
                startMs = 5_000L,
                intervalMs = 5_000L,
                copies = listOf(
                    "解读文件内容",
                    "逐步提取关键信息",
                    "文件内容较多，仍在继续读取"
                )
            ),
            "webfetch" to Config(
                startMs = 5_000L,
                intervalMs = 5_000L,
                copies = listOf(
                    "读取页面正文",
                    "持续提取有效信息",
                    "获取更多页面内容"
                )
            ),
            "glob" to Config(
                startMs = 5_000L,
                intervalMs = 5_000L,
                copies = listOf(
                    "扫描文件名称与路径",
                    "筛选符合条件的文件",
                    "查找范围较大，正在加速查找"
                )
            ),
            "memory_write" to Config(
                startMs = 5_000L,
                intervalMs = 5_000L,
                copies = listOf(
                    "整理关键信息",
                    "同步重要信息",
                    "保存剩余任务信息"
                )
            ),
            "reasoning" to Config(
                startMs = 5_000L,
                intervalMs = 5_000L,
                copies = listOf(
                    "分析任务内容",
                    "梳理关键思路和判断",
                    "正在深入思考，完善和规划任务"
                )
            )
        )
    }
}
