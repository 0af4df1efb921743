/*
 * Drives the one-tap "run same" flow for a share code: it fetches the shared content off the main
 * thread, then either starts a chat session directly or shows a RunSameDialog backed by a
 * RunSameDialogController. The inProgressCodes set is shared state that blocks a second flow for
 * the same trimmed code until the fetch fails, the content turns out empty, or the dialog is
 * dismissed. Dialog callbacks are wired to the controller before controller.start runs. Several
 * steps look up the newest DuMateChatActivity in the app's activity list and finish the pages
 * above it.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import app.AppManager
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateChatActivity
import com.baidu.dumate.conversation.ui.adapter.FileDisplayFormatter
import com.baidu.dumate.request.RunSameContent
import com.baidu.dumate.request.RunSameRepeatRequest
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 一键同款业务协调器。
 *
 * 串起"调接口 → 弹 RunSameDialog → 装载本地文件 → 占位发送"的流程。
 *
 * 设计要点：
 * 1. 以 [Activity] 的 lifecycleScope 作为协程作用域（不是 [androidx.lifecycle.LifecycleOwner] 时
 *    退化到 [kotlinx.coroutines.MainScope]）。
 * 2. 进行中去重：以 shareCode 为 key，防止连点产生并发请求；内容为空、拉取失败或弹框关闭时移除。
 */
object RunSameCoordinator {

    /**
     * The shown code only interpolates this value into log messages.
     */
    enum class Source { BRIDGE, DEBUG }

    /** 当前进行中的 shareCode 集合，用于去重 */
    private val inProgressCodes = mutableSetOf<String>()

    /**
     * 触发一次一键同款流程。
     *
     * @param activity 当前页面，用作协程作用域与弹框宿主
     * @param shareCode 分享码（与 [RunSameRepeatRequest.fetchRepeat] 入参一致）
     * @param source 业务来源，仅用于日志
     * @param onResult 可选回调：true=已弹框或已发起会话，false=shareCode 为空 / 去重短路 / 接口失败 / 无聊天页
     */
    fun start(
        activity: Activity,
        shareCode: String,
        source: Source,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        // Trimming makes a whitespace-only code count as empty and lets " abc" and "abc" share one
        // dedup key.
        val code = shareCode.trim()
        if (code.isEmpty()) {
            AppLogger.warn("RunSame", "start ignored: empty shareCode, source=$source")
            onResult?.invoke(false)
            return
        }

        // 去重：同分享码只允许一个进行中流程
        if (!inProgressCodes.add(code)) {
            // The add call returned false, so the same code is already in the set and this call is
            // rejected.
            AppLogger.warn("RunSame", "start ignored: in progress, code=$code source=$source")
            onResult?.invoke(false)
            return
        }

        AppLogger.info("RunSame", "start code=$code source=$source")

        // MainScope is only a fallback when the activity is not a LifecycleOwner; no code here
        // cancels that scope when the page goes away.
        val scope = (activity as? androidx.lifecycle.LifecycleOwner)?.lifecycleScope
            ?: kotlinx.coroutines.MainScope()

        val request = RunSameRepeatRequest()
        // Both network calls run on the IO dispatcher, and fetchRepeat must finish before
        // isRepeatAvailable is called.
        scope.launch(Dispatchers.IO) {
            try {
                val content = request.fetchRepeat(code)
                // 拉完 repeat 再调 check 接口
                request.isRepeatAvailable(code)
                // The code stays in inProgressCodes here; onContentFetched decides when it is
                // released.
                withContext(Dispatchers.Main) {
                    onContentFetched(activity, code, content, onResult)
                }
            } catch (e: Exception) {
                AppLogger.error("RunSame", "repeat failed code=$code: ${e.message}")
                // NonCancellable lets this cleanup run even when the failure is the job's own
                // cancellation, so the code is still removed after the page closes.
                withContext(NonCancellable + Dispatchers.Main) {
                    inProgressCodes.remove(code)
                    // A page closed meanwhile only frees the code.
                    if (e is CancellationException) return@withContext
                    ToastUtils.show("拉取分享内容失败：${e.message}")
                    onResult?.invoke(false)
                }
            }
        }
    }

    /**
     * On the main thread, this routes the result: empty content goes straight to the chat page,
     * and anything else opens the dialog.
     */
    private fun onContentFetched(
        activity: Activity,
        code: String,
        content: RunSameContent,
        onResult: ((Boolean) -> Unit)?
    ) {
        // No dialog will own the code in this branch, so it is freed at once; onResult gets true
        // only if a chat page was found.
        if (!content.hasContent) {
            inProgressCodes.remove(code)
            // 无素材/技能：不弹框，直接在聊天页发起会话
            val chat = AppManager.getActivityList().asReversed()
                .filterIsInstance<DuMateChatActivity>().firstOrNull()
            if (chat != null) {
                // Once the session is ready, the pages above the chat page are finished so the
                // chat page comes back to the front.
                chat.startRunSameSession(content.firstQuery, emptyList()) {
                    finishActivitiesAbove(chat)
                    chat.resumeIfAlive()
                }
            }
            onResult?.invoke(chat != null)
            return
        }
        // The code stays locked until the dialog's dismiss listener removes it.
        showDialog(activity, code, content)
        onResult?.invoke(true)
    }

    private fun showDialog(
        activity: Activity,
        code: String,
        content: RunSameContent
    ) {
        val dialog = RunSameDialog(activity)
        dialog.setSections(buildSections(content))

        val controller = RunSameDialogController(
            activity = activity,
            content = content
        )

        // 已在聊天页发起占位会话
        var didPrepareSession = false
        // 流程已完成；关闭弹框时据此与 didPrepareSession 决定是否回收占位输入
        var didComplete = false
        // didPrepareSession and didComplete are locals captured by these lambdas, so each dialog
        // instance keeps its own pair.
        controller.onSectionsChanged = { dialog.setSections(it) }
        controller.onLoadingChanged = { dialog.setRunning(it) }
        controller.onIdleChanged = { dialog.setCancelEnabled(it) }
        controller.deferredRunner = { onReady ->
            // 在聊天页发起占位会话，就绪后回调 onReady；无聊天页时直接回调
            val chat = AppManager.getActivityList().asReversed()
                .filterIsInstance<DuMateChatActivity>().firstOrNull()
            if (chat != null) {
                didPrepareSession = true
                chat.startRunSameSession(controller.getContentId(), controller.getFileNames(), onReady)
            } else onReady()
        }
        // The second argument is ignored; with no chat page the install reports failure through
        // onDone(false).
        controller.fileInstaller = { path, _, onDone ->
            val chat = AppManager.getActivityList().asReversed()
                .filterIsInstance<DuMateChatActivity>().firstOrNull()
            if (chat != null) chat.importLocalFile(path, onDone) else onDone(false)
        }
        // didComplete must be set before dismiss, because the dismiss listener reads it; otherwise
        // a finished flow would have its input reset.
        controller.onReady = {
            didComplete = true
            dialog.dismiss()
            // 关掉聊天页之上的页面并回到聊天页
            val chat = AppManager.getActivityList().asReversed()
                .filterIsInstance<DuMateChatActivity>().firstOrNull()
            if (chat != null) {
                finishActivitiesAbove(chat)
                chat.resumeIfAlive()
            }
        }
        // 点击运行触发 finalize
        dialog.setOnRunAction { controller.finalize() }
        // 点击文件条目：重试该文件
        dialog.onItemClick = { item -> controller.retryFileItem(item.id) }
        // 切换技能条目
        dialog.onItemToggle = { item -> controller.retrySkillItem(item.id) }
        // Every way of closing the dialog ends here, so the controller is cancelled and the code
        // is released however the flow ended.
        dialog.setOnDismissListener {
            if (didPrepareSession && !didComplete) {
                // 已发起占位会话但流程未完成 → 回收占位输入
                val chat = AppManager.getActivityList().asReversed()
                    .filterIsInstance<DuMateChatActivity>().firstOrNull()
                chat?.resetInput()
            }
            controller.cancelAll()
            inProgressCodes.remove(code)
        }
        // The dialog is shown before the controller starts, so every callback wired above is in
        // place when it begins work.
        dialog.show()
        controller.start()
    }

    /**
     * 关闭 [target] 之上所有 Activity（从 TOP 向下推），仅保留 [target] 与其下方页面。
     */
    private fun finishActivitiesAbove(target: Activity) {
        // For example, with a stack of Home, Chat, A, B and Chat as the target, the loop finishes
        // B, then A, and stops at Chat; if the target is absent, every page is finished.
        val manager = AppManager.getInstance()
        val stack = AppManager.getActivityList()
        // 从 TOP 向下推直到命中 target，保留其下方页面
        for (activity in stack.toList().asReversed()) {
            if (activity === target) break
            manager.finishActivity(activity)
        }
    }

    /**
     * 把后端响应 [content] 拆为两段（文件 / 技能），供 [RunSameDialog] 渲染。
     *
     * 文件区每行按文件名解析图标。
     */
    internal fun buildSections(content: RunSameContent): List<RunSameSection> {
        // The file URL becomes the item id, so that is what retryFileItem receives, and two
        // entries with the same URL share an id.
        val fileItems = content.files.map {
            RunSameItem(
                id = it.url,
                name = it.filename,
                iconRes = FileDisplayFormatter.resolveIconByExtension(it.filename),
                status = RunSameItemStatus.IDLE
            )
        }
        // The source is matched without regard to case, so "Official" maps to OFFICIAL and any
        // unknown or empty value maps to NONE.
        val skillItems = content.skills.map {
            val tag = when (it.source.lowercase()) {
                "official" -> RunSameTag.OFFICIAL
                "custom" -> RunSameTag.CUSTOM
                else -> RunSameTag.NONE
            }
            // The skill name serves as both id and label, so retrySkillItem receives the name.
            RunSameItem(
                id = it.name,
                name = it.name,
                iconRes = R.drawable.ic_run_same_section_skill,
                tag = tag,
                status = RunSameItemStatus.IDLE,
                showIconContainer = true
            )
        }
        // Both sections are always returned in file-then-skill order, even when one of the lists
        // is empty.
        return listOf(
            RunSameSection(RunSameSectionType.FILE, fileItems),
            RunSameSection(RunSameSectionType.SKILL, skillItems)
        )
    }
}
