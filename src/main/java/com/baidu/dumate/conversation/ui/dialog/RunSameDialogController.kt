/*
 * Coordinates a one-tap "run same" setup: it downloads every file in the content and scans,
 * imports or enables every skill, then installs the files and reports a Ready result. Files and
 * skills become FileTask and SkillTask objects whose status fields are the only state. Each change
 * goes through updateState, which pushes sections to the UI, may start the install phase and
 * decides whether to finish. Callbacks, fileInstaller and deferredRunner should be set before
 * start(), because start() emits state right away and the install phase reads fileInstaller when
 * it runs.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Activity
import com.baidu.dumate.R
import com.baidu.dumate.request.MediaFileInfo
import com.baidu.dumate.request.RunSameContent
import com.baidu.dumate.request.SkillsServiceRequest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 一键同款控制器，不持有任何 View 引用。
 */
internal class RunSameDialogController(
    private val activity: Activity,
    private val content: RunSameContent
) {
    // ── 对外状态 ────────────────────────────────────────────
    var onSectionsChanged: ((List<RunSameSection>) -> Unit)? = null
    /**
     * Receives true from start(), and false only on the path where every task has ended but some
     * failed.
     */
    var onLoadingChanged: ((Boolean) -> Unit)? = null
    var onIdleChanged: ((Boolean) -> Unit)? = null
    /**
     * Receives the Ready result at most once, because both delivery paths set finished first.
     */
    var onReady: ((Ready) -> Unit)? = null

    // ── 内部状态 ───────────────────────────────────────────
    private var started = false
    /**
     * Once true, no further Ready is delivered, whether by the delayed launch in updateState or by
     * finalize.
     */
    private var finished = false
    /**
     * Makes the install phase begin only once, even though maybeStartRun runs on every
     * updateState.
     */
    private var scheduled = false
    /**
     * Stays false until the skill scan has created skillTasks, so an empty skill list cannot look
     * all-terminal and start installs too early.
     */
    private var loaded = false
    /**
     * Set inside the runner; the finish checks in updateState and finalize require it.
     */
    private var running = false
    /**
     * Only ever assigned true, so once any task shows a failing status, completion takes the idle
     * path instead of delivering Ready.
     */
    private var hasFailures = false

    /**
     * Every coroutine here is launched in this scope, and cancelAll cancels them all.
     */
    private val scope = MainScope()
    private val storage = RunSameFileDownloader()
    private val cacheDir by lazy { RunSameFileDownloader.getRunSameDir(activity) }
    private val scanner = SkillStatusLoader()
    private val skillService = SkillsServiceRequest()

    private val fileTasks = mutableListOf<FileTask>()
    private val skillTasks = mutableListOf<SkillTask>()

    /**
     * Status stays LOADING through both download and install; SUCCESS is set only by the installer
     * callback.
     */
    private class FileTask(
        val file: MediaFileInfo
    ) {
        var status: RunSameItemStatus = RunSameItemStatus.LOADING
        var query: String? = null
        // Guards installFileTask against running twice for the same task.
        var installing = false
        // Falls back to the filename when the url is empty; retryFileItem looks tasks up by this
        // id.
        fun getId(): String = file.url.ifEmpty { file.filename }
    }

    private class SkillTask(
        val plan: RunSameSkillPlan
    ) {
        /**
         * The order of the checks sets precedence: a plan that is not public is NOT_PUBLIC even if
         * it is already enabled, and only plans left at LOADING are imported by start().
         */
        var status: RunSameItemStatus = when {
            !plan.isPublic -> RunSameItemStatus.NOT_PUBLIC
            plan.isUnavailable -> RunSameItemStatus.UNAVAILABLE
            plan.isBlocked -> RunSameItemStatus.BLOCKED
            plan.initStatus == RunSameSkillInitStatus.ENABLED ->
                RunSameItemStatus.SUCCESS
            plan.hasRisk -> RunSameItemStatus.RISK
            else -> RunSameItemStatus.LOADING
        }
        // true 表示强制安装：安全扫描有风险时仍视为成功
        var forceInstall = false

        fun getSkillId(): String = plan.name
    }

    fun getContentId(): String = content.firstQuery

    /** content 中包含的 skill 名称。 */
    fun getFileNames(): List<String> = content.skills.map { it.name }

    /**
     * Repeated calls do nothing.
     */
    fun start() {
        if (started) return
        started = true

        onLoadingChanged?.invoke(true)

        // 立即创建文件任务并开始下载
        for (file in content.files) {
            fileTasks.add(FileTask(file))
        }
        for (task in fileTasks) {
            loadFileTask(task)
        }

        // 异步扫描 skill 状态，完成后创建 skill 任务
        scope.launch {
            val planItems = scanner.loadSkillItems(content.skills)
            for (plan in planItems) {
                skillTasks.add(SkillTask(plan))
            }
            // skill 任务就绪后置 loaded，开始逐个导入
            loaded = true
            updateState()

            // 启动所有待导入 skill 任务（单个失败不影响其他）
            val tasksToImport = skillTasks.filter { it.status == RunSameItemStatus.LOADING }
            for (task in tasksToImport) {
                launchSkillTask(task)
            }
            updateState()
        }

        updateState()
    }

    /**
     * Success keeps the status at LOADING and only stores the query; a non-null query on every
     * file is what lets maybeStartRun begin installing.
     */
    private fun loadFileTask(task: FileTask) {
        storage.download(task.file, cacheDir) { result ->
            if (result.isSuccess) {
                task.query = result.getOrNull()
                task.status = RunSameItemStatus.LOADING
            }
            if (result.exceptionOrNull() != null) {
                task.status = RunSameItemStatus.ERROR_NETWORK
            }
            updateState()
        }
    }

    private fun launchSkillTask(task: SkillTask) {
        scope.launch {
            val plan = task.plan
            val forceInstall = task.forceInstall
            // 已安装的 skill：直接调用启用接口，不走导入流程
            if (plan.initStatus != RunSameSkillInitStatus.UNINSTALLED) {
                val enabled = runCatching {
                    when {
                        // The second argument is true only on a forced retry.
                        forceInstall -> skillService.enableSkill(plan.name, true).isSuccess()
                        plan.initStatus == RunSameSkillInitStatus.NOT_ENABLED ->
                            skillService.enableSkill(plan.name, false).isSuccess()
                        else -> true
                    }
                }.getOrDefault(false)
                task.status = if (enabled) RunSameItemStatus.SUCCESS
                else RunSameItemStatus.ERROR_NETWORK
                updateState()
                return@launch
            }
            // UNINSTALLED：完整导入流程
            if (!hasUsableContent(plan)) {
                task.status = RunSameItemStatus.ERROR_NETWORK
                updateState()
                return@launch
            }
            // 导入：combination 按名称导入，其余走远端 importFromUrl
            val uploaded = runCatching { uploadSkillPlan(plan) }.getOrDefault(false)
            if (!uploaded) {
                task.status = RunSameItemStatus.ERROR_NETWORK
                updateState()
                return@launch
            }

            if (forceInstall) {
                // 强制安装：导入后直接调用 enable 接口启用
                val enabled = runCatching { skillService.enableSkill(plan.name, true).isSuccess() }.getOrDefault(false)
                if (!enabled) {
                    task.status = RunSameItemStatus.ERROR_NETWORK
                    updateState()
                    return@launch
                }
            }

            // Allows 30 seconds from now for the server to report the skill as installed.
            waitForSkillInstall(task, System.currentTimeMillis() + 30_000)
        }
    }

    private fun hasUsableContent(plan: RunSameSkillPlan): Boolean {
        // combination 无需 zip 包；其余必须有 zip
        return plan.isCombination || plan.zipUrl.isNotEmpty()
    }

    /**
     * 提交技能导入。
     * - combination：按名称导入
     * - 其余：source 区分 official / user 调 importFromUrl
     */
    private suspend fun uploadSkillPlan(plan: RunSameSkillPlan): Boolean {
        if (plan.isCombination) {
            // combination 无 zip 包，按名称导入
            return skillService.importFromSquare(plan.name).isSuccess()
        }
        if (plan.zipUrl.isEmpty()) return false
        val isOfficial = plan.isOfficial
        val source = if (isOfficial) "official" else "user"
        // Null unless the plan is official and has a non-empty version, so user imports never send
        // a version.
        val version = plan.version.takeIf { isOfficial && it.isNotEmpty() }
        return skillService
            .importFromUrl(
                url = plan.zipUrl,
                source = source,
                version = version
            ).isSuccess()
    }

    /**
     * Polls every 5 seconds; with a 30 s deadline that gives about six checks before the task
     * becomes ERROR_NETWORK.
     */
    private suspend fun waitForSkillInstall(task: SkillTask, deadline: Long) {
        while (task.status == RunSameItemStatus.LOADING) {
            delay(5000)
            // A retry may have changed the status during the delay, so this poll stops without
            // overwriting it.
            if (task.status != RunSameItemStatus.LOADING) return

            // A failed fetch is treated as an empty list, which just counts as "not installed
            // yet".
            val skills = runCatching { skillService.fetchSkillList() }.getOrElse { emptyList() }
            val result = skills.firstOrNull { it.name == task.plan.name }
            if (result?.installStatus == "installed") {
                applySecurityResult(task, result.security)
                // Any security status other than done or failed leaves the task at LOADING, so
                // polling goes on.
                if (task.status != RunSameItemStatus.LOADING) return
            }

            if (System.currentTimeMillis() >= deadline) {
                task.status = RunSameItemStatus.ERROR_NETWORK
                updateState()
                return
            }
        }
    }

    private fun applySecurityResult(
        task: SkillTask,
        security: SkillsServiceRequest.SkillSecurity?
    ) {
        // For example " Done " becomes "done"; a blank status is treated the same as a missing
        // scan.
        val normalizedStatus = security?.status?.trim()?.lowercase()
        when {
            security == null || normalizedStatus.isNullOrEmpty() -> {
                task.status = RunSameItemStatus.SUCCESS
                updateState()
            }
            normalizedStatus == "done" -> {
                task.status = when {
                    !SkillStatusLoader.isUnsafe(security) -> RunSameItemStatus.SUCCESS
                    // A forced install accepts an unsafe scan result as success.
                    task.forceInstall -> RunSameItemStatus.SUCCESS
                    else -> RunSameItemStatus.RISK
                }
                updateState()
            }
            normalizedStatus == "failed" -> {
                task.status = RunSameItemStatus.ERROR_NETWORK
                updateState()
            }
        }
    }

    /**
     * Called after every status change, from coroutines and download or install callbacks alike.
     */
    private fun updateState() {
        onSectionsChanged?.invoke(buildSections())
        maybeStartRun()

        val allStatuses = fileTasks.map { it.status } + skillTasks.map { it.status }
        if (allStatuses.any {
                it == RunSameItemStatus.ERROR_NETWORK || it == RunSameItemStatus.RISK ||
                    it == RunSameItemStatus.UNAVAILABLE || it == RunSameItemStatus.BLOCKED
            }
        ) {
            hasFailures = true
        }

        // Files count as done only once installed, not just downloaded.
        val allFilesDone = fileTasks.all { it.status == RunSameItemStatus.SUCCESS }
        val allSkillsDone = skillTasks.all { isTerminalStatus(it.status) }

        if (running && allFilesDone && allSkillsDone) {
            // Stops a second Ready from being scheduled while the 1.5 s delay is still pending.
            if (finished) return

            // finished is not set here, so every later updateState that reaches this point repeats
            // these callbacks.
            if (hasFailures) {
                onLoadingChanged?.invoke(false)
                onIdleChanged?.invoke(true)
                return
            }

            // Set before the delay so that finalize and later updates cannot deliver Ready again.
            finished = true
            scope.launch {
                delay(1500)
                onReady?.invoke(createReadyState())
            }
            return
        }

        val anyLoading = allStatuses.any { it == RunSameItemStatus.LOADING }
        onIdleChanged?.invoke(!anyLoading)
    }

    /**
     * RISK and ERROR_NETWORK are not terminal, so any skill with one of these holds back both the
     * install phase and completion until it is retried.
     */
    private fun isTerminalStatus(status: RunSameItemStatus): Boolean =
        status == RunSameItemStatus.SUCCESS ||
            status == RunSameItemStatus.UNAVAILABLE ||
            status == RunSameItemStatus.NOT_PUBLIC ||
            status == RunSameItemStatus.BLOCKED

    /**
     * The scope cannot be reused after this, so later retries launch nothing.
     */
    fun cancelAll() {
        scope.cancel()
    }

    /** 所有任务完成且尚未回调时，立即回调 onReady。 */
    fun finalize() {
        // Performs the same completion check as updateState but without the 1.5 s delay, so the UI
        // can skip the wait.
        if (finished) return
        val allFilesDone = fileTasks.all { it.status == RunSameItemStatus.SUCCESS }
        val allSkillsDone = skillTasks.all { isTerminalStatus(it.status) }
        if (running && allFilesDone && allSkillsDone) {
            finished = true
            onReady?.invoke(createReadyState())
        }
    }

    // ── 文件操作（用户手动触发） ──────────────────────────────

    fun retryFileItem(itemId: String) {
        // File ids are checked before skill names, so a skill whose name equals a file id cannot
        // be retried here.
        val task = fileTasks.firstOrNull { it.getId() == itemId }
        if (task != null) {
            task.status = RunSameItemStatus.LOADING
            updateState()
            // A file that already has a query only needs to be installed again, not downloaded
            // again.
            if (task.query != null) {
                // 已有 query：重置 installing 守卫后重新触发安装
                task.installing = false
                installFileTask(task)
            } else {
                loadFileTask(task)
            }
            return
        }
        // Retries without setting forceInstall, unlike retrySkillItem.
        val skillTask = skillTasks.firstOrNull { it.getSkillId() == itemId }
        if (skillTask != null) {
            // 重置状态后重新发起导入/启用
            skillTask.status = RunSameItemStatus.LOADING
            updateState()
            launchSkillTask(skillTask)
        }
    }

    // ── Skill 操作（用户手动触发） ─────────────────────────────

    /** 强制安装指定 skill，安全扫描有风险时仍视为成功。 */
    fun retrySkillItem(itemId: String) {
        // Sets forceInstall permanently, so every later launch of this task enables it with the
        // forced flag.
        val task = skillTasks.firstOrNull { it.getSkillId() == itemId }
        if (task != null) {
            task.forceInstall = true
            task.status = RunSameItemStatus.LOADING
            updateState()
            launchSkillTask(task)
        }
    }

    private fun maybeStartRun() {
        if (scheduled || !loaded) return
        // Needs every file downloaded and every skill terminal; with no files the first condition
        // holds at once.
        if (fileTasks.all { it.query != null } && skillTasks.all { isTerminalStatus(it.status) }
        ) {
            scheduled = true
            val runner = {
                running = true
                if (fileTasks.isEmpty()) {
                    updateState()
                } else {
                    // With no files the runner calls updateState directly, so completion is still
                    // evaluated.
                    for (t in fileTasks) installFileTask(t)
                }
            }
            // Lets the host decide when the install phase actually runs.
            if (deferredRunner != null) {
                deferredRunner!!.invoke(runner)
            } else {
                runner()
            }
        }
    }

    private fun installFileTask(task: FileTask) {
        if (task.installing) return
        task.installing = true
        task.status = RunSameItemStatus.LOADING
        // With no installer set, or no query, the task fails at once and its installing guard is
        // cleared so a retry can run it again.
        if (fileInstaller != null && task.query != null) {
            fileInstaller!!.invoke(task.query!!, task.file.filename) { success ->
                task.status = if (success) RunSameItemStatus.SUCCESS else RunSameItemStatus.ERROR_NETWORK
                // installing stays true after success, so later install calls skip this task.
                if (!success) task.installing = false
                updateState()
            }
            return
        }
        task.status = RunSameItemStatus.ERROR_NETWORK
        task.installing = false
        updateState()
    }

    // ── 组装 UI 数据 ───────────────────────────────────────

    private fun buildSections(): List<RunSameSection> {
        val fileItems = fileTasks.map { task ->
            RunSameItem(
                id = task.getId(),
                name = task.file.filename,
                iconRes = com.baidu.dumate.conversation.ui.adapter
                    .FileDisplayFormatter
                    .resolveIconByExtension(task.file.filename),
                status = task.status
            )
        }

        val skillItems = skillTasks.map { task ->
            val plan = task.plan
            val status = task.status
            // A risk message is shown only for RISK and BLOCKED items.
            val riskContent = if (status == RunSameItemStatus.RISK ||
                status == RunSameItemStatus.BLOCKED
            ) plan.riskMessage else null

            RunSameItem(
                id = task.getSkillId(),
                name = plan.displayName,
                iconRes = R.drawable.ic_run_same_section_skill,
                iconUrl = plan.iconUrl,
                tag = if (plan.isOfficial) RunSameTag.OFFICIAL else RunSameTag.CUSTOM,
                status = status,
                riskMessage = riskContent,
                showIconContainer = true
            )
        }

        return listOf(
            RunSameSection(type = RunSameSectionType.FILE, items = fileItems),
            RunSameSection(type = RunSameSectionType.SKILL, items = skillItems)
        )
    }

    data class Ready(
        val firstQuery: String,
        val files: List<Pair<MediaFileInfo, String>>,
        val skillNames: List<String>
    )

    fun createReadyState(): Ready {
        /**
         * Only files that have a downloaded query are passed on, each paired with that query.
         */
        val files = fileTasks.mapNotNull { t -> if (t.query != null) t.file to t.query!! else null }
        val skillNames = skillTasks
            .filter { it.status == RunSameItemStatus.SUCCESS }
            .map { it.plan.name }
        return Ready(content.firstQuery, files, skillNames)
    }

    /**
     * Receives the query and filename and must call the callback with the install outcome; the
     * callback then updates the task status.
     */
    var fileInstaller: ((query: String, filename: String, callback: (Boolean) -> Unit) -> Unit)? =
        null

    /** 可选：包裹文件安装执行，null 则立即执行。 */
    var deferredRunner: ((() -> Unit) -> Unit)? = null
}
