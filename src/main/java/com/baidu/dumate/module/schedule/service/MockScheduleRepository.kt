/*
 * Holds a fixed set of scheduler jobs and per-job execution logs, built once when the object
 * initializes. Every timestamp is an offset from startTimeMillis, so the data stays relative to
 * launch time. findJob looks a job up by id, and getJobHistory returns one slice of that job's
 * logs together with the total count. logsByJobId calls createMockLog during initialization, so
 * the time fields it reads are declared first and are already set.
 */
package com.baidu.dumate.module.schedule.service

import com.baidu.dumate.bean.SchedulerExecutionLogBean
import com.baidu.dumate.bean.SchedulerExecutorBean
import com.baidu.dumate.bean.SchedulerJobBean
import com.baidu.dumate.bean.SchedulerJobHistoryPage
import com.baidu.dumate.bean.SchedulerJobStateBean

/**
 * Mock 数据仓库
 *
 * 用于提供模拟的定时任务和执行记录数据，便于开发和测试
 */
object MockScheduleRepository {

    /**
     * Captured once at initialization; all job and log times are computed from it, so they do not
     * shift while the process runs.
     */
    private val startTimeMillis = System.currentTimeMillis()
    /**
     * These stay above jobs and logsByJobId because object properties initialize top to bottom.
     * Placed below, they would still be 0 when createMockLog runs.
     */
    private val ONE_DAY_MILLIS = 86_400_000L
    private val TEN_MINUTES_MILLIS = 600_000L

    /** 模拟定时任务列表 */
    val jobs: List<SchedulerJobBean> = listOf(
        SchedulerJobBean(
            id = "mock_job_weather",
            name = "每日气温推送",
            sessionId = "mock_session_weather",
            workspaceId = "ws-mock",
            workdir = "/Users/demo/Downloads",
            taskType = "weather-summary",
            enabled = true,
            cronExpr = "0 10 * * *",
            timezone = "Asia/Shanghai",
            concurrency = "forbid",
            executor = SchedulerExecutorBean(
                message = "请查询以下信息：1. 东京的天气预报（温度、天气状况、降水概率等）2. 镰仓的天气预报 3. 从镰仓方向看富士山的能见度预报。请使用百度搜索或天气网站获取最新数据，并以清晰的格式汇总结果。",
                model = "qianfan/ernie-4.5"
            ),
            state = SchedulerJobStateBean(
                nextRunAtMs = startTimeMillis + ONE_DAY_MILLIS,
                lastRunAtMs = startTimeMillis - ONE_DAY_MILLIS,
                lastStatus = "ok"
            ),
            createdAt = startTimeMillis - 10 * ONE_DAY_MILLIS,
            updatedAt = startTimeMillis - ONE_DAY_MILLIS
        ),
        SchedulerJobBean(
            id = "mock_job_feishu",
            name = "每日飞书群聊数据汇总统计自动化",
            sessionId = "mock_session_feishu",
            workdir = "",
            enabled = true,
            cronExpr = "0 10 * * *",
            timezone = "Asia/Shanghai",
            concurrency = "forbid",
            executor = SchedulerExecutorBean(
                message = "为实现飞书群聊信息的自动化归集、结构化统计、可视化呈现与长效管理，保障团队沟通数据可追溯、可分析、可复用，需每日定时拉取最近 24 小时聊天，做关键词聚类、舆情打分、并将摘要同步到本地知识库。"
            ),
            state = SchedulerJobStateBean(
                nextRunAtMs = startTimeMillis + ONE_DAY_MILLIS,
                lastRunAtMs = startTimeMillis - 2 * ONE_DAY_MILLIS,
                lastStatus = "error"
            ),
            createdAt = startTimeMillis - 30 * ONE_DAY_MILLIS,
            updatedAt = startTimeMillis - 2 * ONE_DAY_MILLIS
        ),
        SchedulerJobBean(
            id = "mock_job_ai_news",
            name = "每周推送 AI 新闻",
            sessionId = "mock_session_ai_news",
            workdir = "",
            enabled = true,
            cronExpr = "0 10 * * 1",
            timezone = "Asia/Shanghai",
            concurrency = "forbid",
            executor = SchedulerExecutorBean(
                message = "每日早上 9:00 推送市面上全部人工智能产品的科研新闻"
            ),
            state = SchedulerJobStateBean(
                nextRunAtMs = startTimeMillis + 3 * ONE_DAY_MILLIS,
                lastRunAtMs = 0,
                lastStatus = ""
            ),
            createdAt = startTimeMillis - 3 * ONE_DAY_MILLIS,
            updatedAt = startTimeMillis - 3 * ONE_DAY_MILLIS
        ),
        SchedulerJobBean(
            id = "mock_job_ai_news_2",
            name = "每周推送 AI 新闻",
            sessionId = "mock_session_ai_news_2",
            workdir = "",
            enabled = false,
            cronExpr = "0 10 * * 5",
            timezone = "Asia/Shanghai",
            concurrency = "forbid",
            executor = SchedulerExecutorBean(
                message = "每日早上 9:00 推送市面上全部人工智能产品的科研新闻"
            ),
            state = SchedulerJobStateBean(
                nextRunAtMs = 0,
                lastRunAtMs = startTimeMillis - 7 * ONE_DAY_MILLIS,
                lastStatus = "ok"
            ),
            createdAt = startTimeMillis - 14 * ONE_DAY_MILLIS,
            updatedAt = startTimeMillis - 7 * ONE_DAY_MILLIS
        )
    )

    /** 模拟执行记录（按 jobId 索引） */
    private val logsByJobId: Map<String, List<SchedulerExecutionLogBean>> = mapOf(
        "mock_job_weather" to listOf(
            createMockLog("mock_job_weather", "每日气温推送", 1, "ok"),
            createMockLog("mock_job_weather", "每日气温推送", 2, "timeout"),
            createMockLog("mock_job_weather", "每日气温推送", 3, "ok"),
            createMockLog("mock_job_weather", "每日气温推送", 4, "ok"),
            createMockLog("mock_job_weather", "每日气温推送", 5, "ok"),
            createMockLog("mock_job_weather", "每日气温推送", 6, "ok"),
            createMockLog("mock_job_weather", "每日气温推送", 7, "error")
        ),
        "mock_job_feishu" to listOf(
            createMockLog("mock_job_feishu", "每日飞书群聊数据汇总统计自动化", 2, "error"),
            createMockLog("mock_job_feishu", "每日飞书群聊数据汇总统计自动化", 3, "ok")
        ),
        "mock_job_ai_news_2" to listOf(
            createMockLog("mock_job_ai_news_2", "每周推送 AI 新闻", 7, "ok")
        )
    )

    /**
     * Ids are compared exactly, and null is returned when no job matches.
     */
    fun findJob(jobId: String): SchedulerJobBean? {
        return jobs.firstOrNull { it.id == jobId }
    }

    fun getJobHistory(jobId: String, limit: Int, offset: Int): SchedulerJobHistoryPage {
        // An unknown id yields an empty page with total 0. So does mock_job_ai_news, which has a
        // job but no log entry.
        val logs = logsByJobId[jobId] ?: emptyList()
        // An offset at or past the end gives an empty page, while the total still reports every
        // log.
        val pageItems = if (offset >= logs.size) {
            emptyList()
        } else {
            // limit is raised to at least 1, so a zero or negative limit still returns one item.
            // Example: the weather job has 7 logs, so offset 5 with limit 10 returns the last 2. A
            // negative offset makes drop throw IllegalArgumentException.
            logs.drop(offset).take(limit.coerceAtLeast(1))
        }
        // The second argument is the size of the job's whole list, not of this page.
        return SchedulerJobHistoryPage(pageItems, logs.size)
    }

    fun createMockLog(jobId: String, jobName: String, index: Int, status: String): SchedulerExecutionLogBean {
        // index counts days back from startTimeMillis. For example, index 2 starts 2 × 86,400,000
        // = 172,800,000 ms earlier.
        val startedAt = startTimeMillis - index * ONE_DAY_MILLIS
        // An empty status marks an unfinished run, with finishedAt and durationMs both 0. Any
        // other status ends exactly ten minutes later, giving a durationMs of 600,000.
        val endedAt = if (status.isEmpty()) 0L else startedAt + TEN_MINUTES_MILLIS
        val durationMs = if (endedAt > 0) endedAt - startedAt else 0L

        // runId is unique for each pair of job id and index. output is filled only for ok, and
        // error repeats the status text only for error and timeout, so any other status leaves
        // both blank.
        return SchedulerExecutionLogBean(
            runId = "mock_run_${jobId}_$index",
            jobId = jobId,
            jobName = jobName,
            sessionId = "mock_session_$jobId",
            startedAt = startedAt,
            finishedAt = endedAt,
            status = status,
            durationMs = durationMs,
            output = if (status == "ok") "执行成功" else "",
            error = if (status == "error" || status == "timeout") status else "",
            model = "qianfan/ernie-4.5"
        )
    }
}
