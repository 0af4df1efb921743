/*
 * Fills the local message cache once after login. A login-ready callback starts a single
 * background job that fetches the sidebar session list, filters and ranks it, then fetches each
 * chosen session's messages and stores non-empty results in DispatchLocalStore. The atomic running
 * flag is the only shared state and lets only the first successful start run. Fetch failures are
 * logged and become empty results, while cancellation is rethrown.
 */
package com.baidu.dumate.conversation.data.prefetch

import com.baidu.dumate.conversation.data.local.DispatchLocalStore
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.SessionMessageFetcher
import com.baidu.dumate.request.SessionSidebarRepository
import com.baidu.dumate.util.isDesktopOs
import com.baidu.tzeditor.base.utils.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 会话消息预拉取管理器。
 *
 * 登录就绪后拉取会话列表，选出最近 20 个普通会话，
 * 每个会话拉取最多 140 条消息并写入本地缓存。
 *
 * 入口：
 * - [registerLoginCallback] 注册登录就绪监听，登录就绪后调用 [startPrefetch]
 * - [startPrefetch] 启动预拉取；启动后运行标志不会复位，后续调用直接返回 null
 *
 * 并发控制：同一时刻最多并行拉取 3 个会话的消息。
 * 筛选规则：排除 source 为 scheduled 以及 id 以 schedule_ 开头的定时任务会话。
 */
object PrefetchManager {

  private const val TAG = "SessionPrefetch"
  private const val CONCURRENCY = 3

  /**
   * The supervisor job keeps one failed child from cancelling its siblings or the scope.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val running = AtomicBoolean(false)

  /** 注册登录就绪监听，登录就绪后触发预拉取。 */
  fun registerLoginCallback() {
    LoginManager.observeLoginReady(true) {
      startPrefetch("loginReady")
    }
  }

  /**
   * 启动预拉取。若已启动过或当前未登录则跳过并返回 null。
   */
  fun startPrefetch(trigger: String): kotlinx.coroutines.Job? {
    if (!running.compareAndSet(false, true)) return null
    if (!LoginManager.isLoggedIn()) {
      // Clearing the flag lets a later call, such as the next login-ready callback, start again;
      // otherwise every later attempt would be blocked.
      running.set(false)
      return null
    }
    AppLogger.i(TAG, "prefetch start, trigger=$trigger")
    return scope.launch {
      try {
        val rawSessions = runCatching {
          SessionSidebarRepository().fetchSessionList()
        }.onFailure { e ->
          if (e is CancellationException) throw e
          AppLogger.w(TAG, "session list failed: ${e.message}")
        }.getOrDefault(emptyList())

        val sessions = filterSessions(rawSessions)
        AppLogger.i(TAG, "prefetch selected ${sessions.size} sessions")
        if (sessions.isEmpty()) return@launch

        prefetchSessions(sessions)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        AppLogger.w(TAG, "prefetch failed: ${e.message}")
      }
    }
  }

  /**
   * 从侧边栏会话列表中筛选需要预拉取的普通会话。
   *
   * 规则：
   * - 排除 source = "scheduled"（定时任务）
   * - 排除 id 为空或以 "schedule_" 开头
   * - 按 id 去重
   * - 按 updatedAt 降序排序，取前 20
   */
  private fun filterSessions(list: List<SessionSidebarRepository.TypedSession>): List<SessionSidebarRepository.TypedSession> {
    // Duplicates are dropped in input order, before sorting, so if id a comes first with updatedAt
    // 5 and then with 9, the entry with 5 is kept.
    val seen = HashSet<String>()
    return list
      .filter { item ->
        when {
          item.source == "scheduled" -> false
          item.id.isEmpty() -> false
          item.id.startsWith("schedule_") -> false
          // This check is reached only after the others pass, so excluded entries never mark their
          // id as seen.
          !seen.add(item.id) -> false
          else -> true
        }
      }
      .sortedByDescending { it.updatedAt }
      .take(20)
  }

  /**
   * 对一组会话并行拉取消息，最多 [CONCURRENCY] 个并发。
   * 每个会话通过 SessionMessageFetcher 获取最多 140 条消息，非空时写入本地缓存。
   */
  private suspend fun prefetchSessions(sessions: List<SessionSidebarRepository.TypedSession>) {
    val semaphore = kotlinx.coroutines.sync.Semaphore(CONCURRENCY)
    val fetcher = SessionMessageFetcher()
    val jobs = sessions.map { session ->
      scope.launch {
        // Acquire sits outside try, so release runs only after a successful acquire.
        semaphore.acquire()
        try {
          val workdir = if (isDesktopOs(session.deviceId)) session.directory else null
          val messages = runCatching {
            fetcher.fetchMessageInfos(session.id, limit = 140, directory = workdir)
          }.onFailure { e ->
            if (e is CancellationException) throw e
            AppLogger.w(TAG, "prefetch messages failed sid=${session.id}: ${e.message}")
          }.getOrDefault(emptyList())

          // A failed or empty fetch never calls saveMessages for that session.
          if (messages.isNotEmpty()) {
            DispatchLocalStore.saveMessages(session.id, messages)
            AppLogger.i(TAG, "prefetch cached ${messages.size} msgs for ${session.id}")
          }
        } finally {
          semaphore.release()
        }
      }
    }
    // Waiting here makes the job returned by startPrefetch finish only after every session fetch
    // ends.
    jobs.forEach { it.join() }
  }
}
