/*
 * Watches resumed activities and, once an activity's window gains focus, reads the clipboard for
 * app links and routes them. onActivityResumed records the activity and adds a one-shot focus
 * listener, which calls checkClipboard. checkClipboard skips while the stored first-use flag is
 * true, then reads the first clip item's trimmed text. It tries the open-link, track and
 * coffee-activity matchers in that order, and finally a #...# hash URL. A hit clears the
 * clipboard. Asynchronous work shares one Main-thread scope with a SupervisorJob, so one failed
 * launch does not cancel the others.
 */
package com.baidu.dumate.scheme

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.ViewTreeObserver
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.growth.GrowthReporter
import com.baidu.dumate.request.ActivityStatusRequest
import com.baidu.dumate.request.DistributionRegisterRequest
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.store.SharedPrefsStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 剪切板感知器 - 追踪当前前台Activity，窗口获得焦点时检测剪切板
 */
class ClipboardTracker : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * 在 Resume 时手动触发剪切板检测，内部委托给 checkClipboard。
         * @param activity 目标 Activity
         */
        fun checkClipboardOnResume(activity: Activity) {
            // Runs the check at once without waiting for window focus, so the caller must call it
            // when the app may read the clipboard; from Android 10 only the focused app can.
            checkClipboard(activity)
        }
        /** dumate://open 协议剪切板文本提取正则 */
        private val openRegex = Regex("dumate://open\\?[^\\s`]+")
        /** 追踪剪切板格式：dumate.dt.v … | … */
        private val trackRegex = Regex("dumate\\.dt\\.v[0-9]+\\|[^\\s]+")
        /** 星巴克活动 H5 链接匹配规则 */
        private val starbucksRegex = Regex("https?://[^\\s?]*/activity/starbucks[^\\s]*")
        /** 剪切板处理协程作用域 */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        /**
         * 1. 检查 dumate://open?... 格式
         * @return true 表示已处理，false 表示未命中
         */
        private fun handleOpenLink(activity: Activity, clipboardText: String?): Boolean {
            if (clipboardText.isNullOrBlank()) return false
            val openMatch = openRegex.find(clipboardText) ?: return false
            val openLink = openMatch.value
            val params = SchemeService.parseDistributionParams(openLink)
                ?: return false
            handleDistributionClip(activity, params.track, params.subTrack, params.duToken, openLink)
            return true
        }

        /**
         * 2. 检查 dumate.dt.vX|trackKey|subTrack|duToken 格式
         * @return true 表示已处理
         */
        private fun handleTrackLink(activity: Activity, clipboardText: String?): Boolean {
            if (clipboardText.isNullOrBlank()) return false
            val trackMatch = trackRegex.find(clipboardText) ?: return false
            // For "dumate.dt.v2|k1|s1|t1" this gives ["dumate.dt.v2","k1","s1","t1"]; any fields
            // after the fourth are ignored.
            val parts = trackMatch.value.split("|")
            // 缺失的字段按空串处理
            val trackKey = parts.getOrNull(1)?.trim() ?: ""
            val subTrack = parts.getOrNull(2)?.trim() ?: ""
            val duToken = parts.getOrNull(3)?.trim() ?: ""
            // A subTrack on its own is not enough; "dumate.dt.v1||s" gives an empty key and an
            // empty token, so it falls through.
            if (trackKey.isEmpty() && duToken.isEmpty()) return false
            // The rebuilt open URL is only passed on as the original URL for reporting; it is not
            // dispatched.
            handleDistributionClip(activity, trackKey, subTrack, duToken,
                "dumate://open?track=$trackKey&sub_track=$subTrack&dutoken=$duToken")
            return true
        }

        /**
         * 3. 检查星巴克活动 H5 链接
         * @return true 表示已处理
         */
        private fun handleStarbucksLink(activity: Activity, clipboardText: String?): Boolean {
            if (clipboardText.isNullOrBlank()) return false
            val starbucksMatch = starbucksRegex.find(clipboardText) ?: return false
            // A bare link is rejected: the text left after removing the link must contain both a
            // digit and a letter.
            if (!hasDigitAndLetter(clipboardText, starbucksMatch.value)) return false
            val link = starbucksMatch.value
            val distParams = SchemeService.parseDistributionParams(link)
            val trackKey = distParams?.track ?: ""
            // An empty track is reported as a null id rather than "".
            val distId = trackKey.ifEmpty { null }
            runCatching {
                GrowthReporter.reportClipboardUp("clip", distId, distId, link, null)
            }
            // Registration happens only when the link parses; the report above is sent either way.
            if (distParams != null) {
                DistributionRegisterRequest.register(trackKey, distParams.subTrack, distParams.duToken)
            }
            // Returns true before this coroutine runs, so the clipboard is cleared whatever the
            // login or status result turns out to be.
            scope.launch {
                if (!LoginManager.isLoggedIn()) { promptLoginThenOpenCoffee(activity); return@launch }
                openCoffeeIfLoggedIn(activity)
            }
            return true
        }

        /**
         * 处理携带分销参数的剪切板内容：
         *   1. 记录 pending 活动 id
         *   2. 上报 clip 来源
         *   3. 注册分销参数
         *   4. 若未登录且有有效参数，弹出登录页
         */
        private fun handleDistributionClip(
            activity: Activity,
            track: String,
            subTrack: String,
            duToken: String,
            originalUrl: String
        ) {
            // 1. 记录 pending 活动 id
            ActivityStatusRequest.fetchForTrack(track)
            // Null when track is empty, for the report below.
            val aid: String? = track.takeIf { it.isNotEmpty() }

            // 2. 上报 clip 来源（失败不影响后续流程）
            runCatching { GrowthReporter.reportClipboardUp("clip", aid, aid, originalUrl, null) }

            // 3. 注册分销参数
            DistributionRegisterRequest.register(track, subTrack, duToken)

            // 4. 未登录且有有效参数时弹出登录页
            if (!LoginManager.isLoggedIn()
                && DistributionRegisterRequest.hasAnyValue(track, subTrack, duToken)) {
                // Failures to show the login page are swallowed, so the clipboard is still cleared
                // by the caller.
                runCatching { LoginManager.showLogin(activity, "登录", "distribution_clip", null) }
            }
        }

        /**
         * 判断剪切板文本去掉链接后的剩余部分是否同时包含数字和字母。
         * @return true 表示剩余文本含数字和字母
         */
        private fun hasDigitAndLetter(clipboardText: String, link: String): Boolean {
            // Removes every occurrence of the link, not just the first.
            val appendText = clipboardText.replace(link, "")
            return appendText.any { it.isDigit() } && appendText.any { it.isLetter() }
        }

        /**
         * 请求接口确认星巴克活动开关开启，确保用户已登录后跳转星巴克H5。
         */
        private suspend fun openCoffeeIfLoggedIn(activity: Activity) {
            // Cancellation is rethrown so the coroutine still stops; any other failure counts as a
            // disabled switch, so nothing opens.
            val enable = try {
                ActivityStatusRequest().isStatusEnabled("coffee_2026", null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                false
            }
            // 活动开关开启才解锁跳转
            if (enable) {
                // 未登录启动登录 登录成功后再跳转H5
                if (!LoginManager.isLoggedIn()) {
                    // The login callback calls this method again, so each success re-checks the
                    // switch before opening the page.
                    promptLoginThenOpenCoffee(activity)
                    return
                }
                runCatching {
                    // The activity was captured before a network call and possibly a login, so it
                    // may be gone by now.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        DuMateWebActivity.openWebPage(activity, RequestUrls.coffeeTeamUrl, "", false)
                    }
                }
            }
        }

        /**
         * 唤起登录对话框，登录成功后自动跳转星巴克H5页。
         */
        private fun promptLoginThenOpenCoffee(activity: Activity) {
            runCatching {
                LoginManager.showLoginWithCallback(activity, "登录", "starbucks_clip", object : LoginCallback() {
                    override fun onLoginSuccess() {
                        scope.launch { openCoffeeIfLoggedIn(activity) }
                    }

                    override fun onLoginFailure() {
                        // 登录取消或失败 - 不做额外处理
                    }
                }, null)
            }
        }

        private fun checkClipboard(activity: Activity) {
            val prefs = SharedPrefsStore.getInstance()
            // A missing flag counts as first use, so no clipboard check runs until false has been
            // stored.
            val firstUse = prefs.getBoolean(
                "app_user_logic",
                "first_use",
                true
            )
            if (firstUse) return
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            if (!clipboard.hasPrimaryClip()) return
            // 描述为 null 时仍继续读取；否则仅放行 text/plain 与 text/html
            if (clipboard.primaryClipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) == false
                && clipboard.primaryClipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) == false
            ) {
                return
            }

            val clipData = clipboard.primaryClip ?: return
            // Only the first item of a multi-item clip is examined.
            val item = clipData.getItemAt(0) ?: return
            // text 为null时直接返回
            val text = item.text?.toString()?.trim() ?: return

            // 以下分支按顺序检查，命中任一即 return 阻止后续执行。
            // 1. 检查 dumate://open?... 格式
            if (handleOpenLink(activity, text)) {
                clearClipboard(clipboard)
                return
            }
            // 2. 检查 dumate.dt.vX|trackKey|subTrack|duToken 格式
            if (handleTrackLink(activity, text)) {
                clearClipboard(clipboard)
                return
            }
            // 3. 检查星巴克活动 H5 链接
            if (handleStarbucksLink(activity, text)) {
                clearClipboard(clipboard)
                return
            }
            // extractHashUrl已限制只匹配dumate://开头的hash URL，非dumate链接提取后会为null被跳过
            val extractedUrl = extractHashUrl(text)
            if (!extractedUrl.isNullOrEmpty()) {
                routeLink(activity, extractedUrl)
                clearClipboard(clipboard)
            }
        }

        private fun extractHashUrl(clipboardText: String?): String? {
            if (clipboardText.isNullOrBlank()) return null
            // Only the first pair of '#' characters is used.
            val start = clipboardText.indexOf('#')
            if (start < 0) return null
            val end = clipboardText.indexOf('#', start + 1)
            // Also catches end == -1, where there is no closing '#'.
            if (end <= start) return null
            val url = clipboardText.substring(start + 1, end).trim()
            // 仅返回 dumate:// 协议的链接
            return if (url.startsWith("dumate://")) url else null
        }

        private fun clearClipboard(clipboard: ClipboardManager) {
            // Replaces the clip with an empty plain-text clip, so later checks find text that
            // matches nothing.
            val clip = ClipData.newPlainText("", "")
            clipboard.setPrimaryClip(clip)
        }
        private fun routeLink(activity: Activity, pendingLink: String) {
            SchemeService.dispatchUrl(activity, pendingLink)
        }
    }

    /** 当前处于前台的 Activity */
    var currentActivity: Activity? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    /**
     * Each resume adds a new listener; if the activity pauses before gaining focus, that listener
     * stays and runs on a later focus.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // 监听Activity窗口焦点变化——获得焦点后读取剪切板
        val decorView = activity.window.decorView
        val listener = object : ViewTreeObserver.OnWindowFocusChangeListener {
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    checkClipboard(activity)
                    // Removed after the first focus gain, so each listener triggers at most one
                    // check.
                    decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                }
            }
        }
        decorView.viewTreeObserver.addOnWindowFocusChangeListener(listener)
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared on pause, so it is null while no activity is between resume and pause.
        currentActivity = null
    }
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
