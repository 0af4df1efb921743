/*
 * Builds a debug screen as one full-screen RecyclerView whose rows are DebugItem entries, and
 * tapping a row runs that item's click lambda. That lambda either opens a dialog defined in this
 * class or opens a DebugPanelDialog that holds a further list of items built at that moment. Row
 * subtitles are computed when the item list is built, so most setting dialogs end by calling
 * refreshList, which swaps in a new DebugAdapter over a freshly built main list. Settings are read
 * from and written to shared stores such as Hosts, RequestHeaders, ScanToggleState,
 * ScheduleRequest, UserPreferences and SharedPrefsStore. The activity itself keeps only a view id,
 * a cached status-bar flag, a destroy flag and a dialog reference, and network checks run in
 * lifecycleScope behind a progress dialog that cannot be cancelled.
 */
package com.baidu.dumate.activity.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.activity.camera.ScanToggleState
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.conversation.data.WorkspaceStore
import com.baidu.dumate.conversation.ui.dialog.RunSameCoordinator
import com.baidu.dumate.conversation.ui.preview.ImageViewerActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.module.growth.GrowthGuideDialog
import com.baidu.dumate.module.modeltier.ModelTierController
import com.baidu.dumate.module.schedule.service.ScheduleRequest
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.request.Hosts
import com.baidu.dumate.request.RequestHeaders
import com.baidu.dumate.share.ui.showShareSheetIfReady
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.dumate.store.UserPreferences
import com.baidu.dumate.widget.dialog.FeatureGuideDialog
import com.baidu.tzeditor.base.utils.ExecutorUtils
import com.baidu.tzeditor.base.utils.ToastUtils
import app.push.PushHelper
import device.DeviceInfo
import kotlinx.coroutines.launch

class DuMateDebugActivity : DuMateBaseActivity() {

    /**
     * Exposes three private instance methods to callers that hold a DuMateDebugActivity reference
     * but sit outside the class body; each one only forwards to the matching instance method.
     */
    companion object {
        fun showTextDialogOf(activity: DuMateDebugActivity, title: String, text: String) =
            activity.showTextDialog(title, text)

        fun refreshListOf(activity: DuMateDebugActivity) = activity.refreshList()

        fun showPersonalArtifactOf(activity: DuMateDebugActivity, bean: PersonalArtifactBean) =
            activity.showShareSheet(bean)
    }

    /**
     * Dismissed and cleared in onDestroy, so any dialog stored here is closed along with the
     * activity.
     */
    private var dialog: AlertDialog? = null
    /**
     * Raised to true at the start of onDestroy, before super.onDestroy runs.
     */
    private var destroyed = false
    /**
     * Generated once per instance, so the list created in onCreate can be found again by id
     * through recyclerView.
     */
    private val recyclerId = View.generateViewId()
    /**
     * Cached copy of the persisted status-bar setting. It starts as true and is overwritten once
     * the coroutine in onCreate has read UserPreferences, so anything built before that read sees
     * the default.
     */
    private var nativeChatBarVisible: Boolean = true

    /**
     * Looks the list up on every access and gives null before setContentView has run.
     */
    private val recyclerView: RecyclerView?
        get() = findViewById(recyclerId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this).apply {
            id = recyclerId
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(this@DuMateDebugActivity)
            setBackgroundColor(0xFFF5F5F5.toInt())
        }
        setContentView(list)
        // 状态栏高度作为列表顶部留白
        ViewCompat.setOnApplyWindowInsetsListener(list) { v, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            // Only the top padding follows the status bar, and the insets are returned unconsumed
            // rather than replaced.
            v.setPadding(0, statusBarInsets.top, 0, 0)
            insets
        }
        // Renders at once with the default flag, so the screen is not empty while the preference
        // loads.
        list.adapter = DebugAdapter(getMainItems())
        // Reads the stored status-bar flag inside the activity's coroutine scope, stores it in the
        // field, then calls refreshList so the next build of the items uses it.
        lifecycleScope.launch {
            nativeChatBarVisible = UserPreferences.getInstance(this@DuMateDebugActivity).isNativeChatStatusBarVisible()
            refreshList()
        }
    }

    override fun onDestroy() {
        destroyed = true
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    /**
     * This is a getter, so each access builds a new list. The image count in the multi-image
     * subtitle is read from DebugImageFixtures at that moment.
     */
    private val previewItems: List<DebugItem>
        get() = listOf(
            DebugItem(
                title = "登录页-一键登录态预览",
                subtitle = "强制渲染一键登录 UI（mock 号码），用于小屏布局走查"
            ) {
                // The mock flag is set before the activity is started, and nothing in this class
                // turns it back off.
                DuMateLoginGuideActivity.enableMockOneKeyLogin(true)
                DuMateLoginGuideActivity.start(this, null, "debug", null, null)
            },
            DebugItem(
                title = "图片查看器-多图预览",
                subtitle = "固定 ${DebugImageFixtures.items.size} 张不同比例图片，验证翻页 / 游标 / 缩放"
            ) { ImageViewerActivity.start(this, DebugImageFixtures.getAllArgs()) },
            DebugItem(
                title = "图片查看器-单图预览",
                subtitle = "验证单图态不展示底部游标"
            ) { ImageViewerActivity.start(this, DebugImageFixtures.getSingleArgs()) },
            DebugItem(
                title = "长按选择拦截验证（T0）",
                subtitle = "无需登录，验证系统菜单与系统放大器是否被拦下"
            ) {
                // Opens the long-press check screen with a plain explicit intent and passes no
                // extras.
                startActivity(
                    Intent(
                        this,
                        LongPressInterceptDebugActivity::class.java
                    )
                )
            },
        )

    /**
     * Replaces the adapter instead of notifying it, because each DebugItem's subtitle is a string
     * fixed inside getMainItems. Building a fresh list re-reads every current setting, and panels
     * that are already open are not touched.
     */
    private fun refreshList() {
        recyclerView?.adapter = DebugAdapter(getMainItems())
    }

    /** Applies the status-bar choice to this screen's list. */
    internal fun setNativeChatBarVisible(visible: Boolean) {
        // The field is set before the refresh so that the rebuilt items see the new value; saving
        // the value is left to the caller.
        nativeChatBarVisible = visible
        refreshList()
    }

    /** One page of the file library handed to [pick]; a failed load gives null. */
    private suspend fun loadRandomShareArtifact(
        pick: (List<PersonalArtifactBean>) -> PersonalArtifactBean?
    ): PersonalArtifactBean? =
        runCatching { ArtifactListRequest().listArtifacts(limit = 100).items.orEmpty() }
            .getOrNull()?.let(pick)

    private fun showShareSheet(bean: PersonalArtifactBean) {
        // Every share sheet opened from this screen passes true as the third argument.
        showShareSheetIfReady(this, bean, true)
    }

    /**
     * Built when the tools panel is opened, so the header-count subtitle reflects that moment.
     * Each row points to a method of this activity by reference.
     */
    private fun getToolItems(): List<DebugItem> {
        return listOf(
            DebugItem(
                "\u83b7\u53d6 passport UID",
                "\u70b9\u51fb\u83b7\u53d6 passport UID \u5e76\u590d\u5236\u5230\u526a\u8d34\u677f",
                ::copyPassportUid
            ),
            DebugItem(
                "\u83b7\u53d6 BceAccountID",
                "\u70b9\u51fb\u83b7\u53d6 BceAccountID \u5e76\u590d\u5236\u5230\u526a\u8d34\u677f",
                ::copyBceAccountId
            ),
            DebugItem(
                "\u83b7\u53d6\u8bbe\u5907 CUID",
                "\u70b9\u51fb\u83b7\u53d6\u8bbe\u5907 CUID \u5e76\u590d\u5236\u5230\u526a\u8d34\u677f",
                ::copyCuid
            ),
            DebugItem(
                "\u83b7\u53d6\u5f53\u524d Session ID",
                "\u70b9\u51fb\u83b7\u53d6\u5f53\u524d\u4f1a\u8bdd ID \u5e76\u590d\u5236\u5230\u526a\u8d34\u677f",
                ::copySessionId
            ),
            DebugItem(
                "Dispatch \u81ea\u5b9a\u4e49 Header",
                getDispatchHeaderSummary(),
                ::showDispatchHeaders
            ),
            DebugItem(
                "\u9879\u76ee\u7ba1\u7406\u771f\u5b9e\u63a5\u53e3\u81ea\u6d4b",
                "\u89e6\u53d1 projects / project detail / sessions / jobs \u8bf7\u6c42\u5e76\u5c55\u793a\u54cd\u5e94",
                ::showApiTestDialog
            ),
            DebugItem(
                "\u8fd0\u884c\u540c\u6b3e\uff08\u8f93\u5165 shareCode\uff09",
                "\u8f93\u5165 shareCode \u2192 RunSameCoordinator\uff08\u771f\u5b9e repeat \u62c9\u53d6\u5206\u4eab\u5185\u5bb9\uff09",
                ::showRunSameDialog
            )
        )
    }

    private fun copyBceAccountId() {
        copyOrShowError(
            LoginManager.getBceAccountId(),
            "BceAccountID",
            "\u83b7\u53d6 BceAccountID",
            "\u6682\u672a\u83b7\u53d6\u5230 BceAccountID\uff08\u672a\u767b\u5f55\uff09"
        )
    }

    /**
     * Shared by all copy rows. A null or empty value, for example an empty string exactly like
     * null, shows an info dialog with title and emptyMsg and copies nothing. Otherwise the value
     * is placed on the clipboard under label and shown again in a confirmation dialog.
     */
    private fun copyOrShowError(value: String?, label: String, title: String, emptyMsg: String) {
        if (value.isNullOrEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(emptyMsg)
                .setPositiveButton("\u786e\u5b9a", null)
                .show()
            return
        }
        copyToClipboard(label, value)
        AlertDialog.Builder(this)
            .setTitle("\u5df2\u590d\u5236")
            .setMessage(value)
            .setPositiveButton("\u786e\u5b9a", null)
            .show()
    }

    private fun copySessionId() {
        // When there is no current store, null reaches copyOrShowError, which then shows the
        // empty-value message.
        val store = WorkspaceStore.getCurrentStore()
        copyOrShowError(store?.getDirectory(), "SessionId", "\u6682\u65e0\u4f1a\u8bdd", "\u5f53\u524d\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684\u4f1a\u8bdd ID")
    }

    @Suppress("DEPRECATION")
    private fun showAddHeaderDialog() {
        // The key and value fields stack vertically; padding and margins here are raw pixels, not
        // dp.
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 16)
        }
        val keyInput = EditText(this).apply {
            hint = "Key\uff0c\u5982 X-Debug-Flag"
            setSingleLine(true)
        }
        val valueInput = EditText(this).apply {
            hint = "Value"
            setSingleLine(true)
        }
        layout.addView(keyInput, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        layout.addView(valueInput, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also { it.topMargin = 16 })

        AlertDialog.Builder(this)
            .setTitle("\u65b0\u589e / \u8986\u76d6 Header")
            .setMessage("Key \u76f8\u540c\u5219\u8986\u76d6\uff0c\u4e0d\u540c\u5219\u65b0\u589e")
            .setView(layout)
            .setPositiveButton("\u4fdd\u5b58") { _, _ ->
                val k = keyInput.text.toString().trim()
                // Only the key is trimmed and the value keeps its whitespace, so a key made only
                // of spaces counts as empty.
                val v = valueInput.text.toString()
                if (k.isEmpty()) {
                    ToastUtils.show("Key \u4e0d\u80fd\u4e3a\u7a7a")
                    // Returning from the listener still lets the dialog close as usual, so the
                    // typed value has to be entered again.
                    return@setPositiveButton
                }
                // Stores the pair through RequestHeaders and then rebuilds the main list.
                RequestHeaders.putCustomHeader(k, v)
                refreshList()
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    @Suppress("DEPRECATION")
    private fun showDispatchHeaders() {
        // Read fresh each time the dialog opens, so the message lists whatever RequestHeaders
        // holds right now.
        val headers = RequestHeaders.getCustomHeaders()
        val message = if (headers.isEmpty()) {
            "\u5f53\u524d\u65e0\u81ea\u5b9a\u4e49 header"
        } else {
            // Each entry becomes one line; for example, {X-A=1, X-B=2} gives "X-A: 1" followed by
            // "X-B: 2", in the map's own iteration order.
            headers.entries.joinToString(separator = "\n") { (k, v) -> "${k}: ${v}" }
        }
        val builder = AlertDialog.Builder(this)
            .setTitle("Dispatch \u81ea\u5b9a\u4e49 Header")
            .setMessage(message)
            .setPositiveButton("\u65b0\u589e / \u8986\u76d6") { _, _ -> showAddHeaderDialog() }
            .setNegativeButton("\u53d6\u6d88", null)
        // The clear-all button is added only when at least one header exists.
        if (headers.isNotEmpty()) {
            builder.setNeutralButton("\u6e05\u9664\u5168\u90e8") { _, _ ->
                RequestHeaders.clearCustomHeaders()
                refreshList()
            }
        }
        builder.show()
    }

    private fun copyCuid() {
        copyOrShowError(
            DeviceInfo.getCuid(this),
            "CUID",
            "\u83b7\u53d6\u8bbe\u5907 CUID",
            "\u6682\u672a\u83b7\u53d6\u5230 CUID\uff08\u672a\u540c\u610f\u9690\u79c1\u534f\u8bae\u6216\u5c1a\u672a\u521d\u59cb\u5316\uff09"
        )
    }

    @Suppress("DEPRECATION")
    private fun showEnvironmentSwitch() {
        val envNames = arrayOf("\u6b63\u5f0f\u73af\u5883", "\u6c99\u76d2\u73af\u5883")
        // Index 0 means online hosts and index 1 means the other environment, and the preselected
        // index is derived from Hosts.isOnline in the same way.
        val current = if (Hosts.isOnline()) 0 else 1
        AlertDialog.Builder(this)
            .setTitle("\u5207\u6362\u73af\u5883")
            .setSingleChoiceItems(envNames, current) { dialog, which ->
                val newIsOnline = (which == 0)
                val oldIsOnline = Hosts.isOnline()
                // Choosing the environment that is already active only closes the dialog, with no
                // write, logout or restart.
                if (newIsOnline == oldIsOnline) {
                    dialog.dismiss()
                    return@setSingleChoiceItems
                }
                // 写入环境 flag，退出登录后结束进程
                SharedPrefsStore.getInstance().put(null, "key_env_is_online", newIsOnline.toString())
                dialog.dismiss()
                // Runs after the flag has been stored as the string form of the boolean, for
                // example "false" for the second option.
                LoginManager.logout()
                // The kill is posted to the main handler with a 300 ms delay, so this click
                // handler returns and the dismiss is processed before the process ends.
                ExecutorUtils.getMainHandler().postDelayed({
                    android.os.Process.killProcess(android.os.Process.myPid())
                }, 300)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showGuideResetDialog() {
        // guideKeys and labels are index-aligned, and the tapped row selects guideKeys[which], so
        // the two arrays must change together.
        val guideKeys = arrayOf(
            "file_library",
            "project"
        )
        val labels = arrayOf(
            "\u300c\u6587\u4ef6\u5e93\u5f15\u5bfc\u300d\uff08${guideKeys[0]}\uff09",
            "\u300c\u9879\u76ee\u529f\u80fd\u4e0a\u65b0\u300d\uff08${guideKeys[1]}\uff09"
        )
        AlertDialog.Builder(this)
            .setTitle("\u91cd\u7f6e\u529f\u80fd\u5f15\u5bfc\u5f39\u7a97\u6807\u8bb0")
            .setItems(labels) { _, which ->
                FeatureGuideDialog.clearFeatureShown(guideKeys[which])
                ToastUtils.show("\u5df2\u91cd\u7f6e ${guideKeys[which]}\uff0c\u8fd4\u56de\u9996\u9875\u540e\u91cd\u65b0\u5f39\u51fa")
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    private fun showCircleHotAreaDialog() {
        val options = arrayOf("\u5173\u95ed", "\u5f00\u542f")
        // Option index 1 means on and index 0 means off, matching the boolean from
        // ScanToggleState.getActive.
        val current = if (ScanToggleState.getActive()) 1 else 0
        AlertDialog.Builder(this)
            .setTitle("\u5708\u9009\u6846\u70ed\u533a\u7740\u8272")
            .setSingleChoiceItems(options, current) { dialog, which ->
                ScanToggleState.setActive(which == 1)
                dialog.dismiss()
                // Rebuilds the main list only; the display panel's subtitle is computed again the
                // next time that panel is opened.
                refreshList()
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    private fun getSidebarRollbackSummary(): String {
        // Uses the same mapping as the dialog below, where enabled corresponds to the second
        // option.
        return "\u5f53\u524d: ${if (ScheduleRequest.isEnabled()) "\u65e7\u63a5\u53e3" else "\u65b0\u62c6\u5206\u63a5\u53e3"}"
    }

    private fun showSidebarRollbackDialog() {
        val options = arrayOf("\u65b0\u62c6\u5206\u63a5\u53e3", "\u65e7\u63a5\u53e3\uff08\u56de\u6eda\uff09")
        // Index 1 maps to setEnabled(true) and index 0 maps to false, so the option order and
        // getSidebarRollbackSummary must stay in step.
        val current = if (ScheduleRequest.isEnabled()) 1 else 0
        AlertDialog.Builder(this)
            .setTitle("\u4fa7\u8fb9\u680f\u4efb\u52a1\u63a5\u53e3\u56de\u6eda")
            .setSingleChoiceItems(options, current) { dialog, which ->
                ScheduleRequest.setEnabled(which == 1)
                dialog.dismiss()
                refreshList()
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    /**
     * Cannot be closed by back or an outside touch. The returned dialog is passed by the caller to
     * the loader it starts.
     */
    private fun showLoadingDialog(message: String): AlertDialog {
        return AlertDialog.Builder(this)
            .setTitle("\u8bf7\u6c42\u4e2d")
            .setMessage(message)
            .setCancelable(false)
            .show()
    }

    private fun copyPassportUid() {
        copyOrShowError(
            LoginManager.getPassportUid(),
            "PassportUID",
            "\u83b7\u53d6 passport UID",
            "\u6682\u672a\u83b7\u53d6\u5230 UID\uff08\u672a\u767b\u5f55\u6216 pass \u672a\u521d\u59cb\u5316\uff09"
        )
    }

    @Suppress("DEPRECATION")
    private fun showApiTestDialog() {
        AlertDialog.Builder(this)
            .setTitle("\u9879\u76ee\u7ba1\u7406\u771f\u5b9e\u63a5\u53e3\u81ea\u6d4b")
            .setItems(arrayOf(
                "GET /projects?status=active&page=1&pageSize=10000\uff08\u9879\u76ee\u5217\u8868\uff09",
                "GET/POST \u9879\u76ee\u8be6\u60c5\uff08\u9700\u8f93\u5165 projectId\uff09"
            )) { _, which ->
                if (which == 0) {
                    // Row 0 starts the list request right away; any other row first asks for a
                    // project id.
                    fetchProjectList()
                } else {
                    showProjectIdInput()
                }
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    private fun showProjectIdInput() {
        val input = android.widget.EditText(this).apply {
            hint = "\u8bf7\u8f93\u5165 projectId\uff0c\u5982 prj_8f3k2m9x"
            setPadding(48, 32, 48, 32)
            setSingleLine(true)
        }
        AlertDialog.Builder(this)
            .setTitle("\u8f93\u5165 projectId")
            .setView(input)
            .setPositiveButton("\u8bf7\u6c42") { _, _ ->
                val projectId = input.text.toString().trim()
                // A blank or whitespace-only id is ignored without feedback, and no request is
                // made.
                if (projectId.isNotEmpty()) {
                    fetchProjectDetail(projectId)
                }
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    @Suppress("DEPRECATION")
    private fun showPushEnvironmentDialog() {
        // The preselection comes from PushHelper.isDebugMode, while the choice is written as a
        // boolean under push_debug_mode; index 0 means debug.
        val isDebug = PushHelper.isDebugMode
        val envNames = arrayOf(
            "Debug\uff08\u6d4b\u8bd5\u73af\u5883\uff09",
            "Release\uff08\u7ebf\u4e0a\u73af\u5883\uff09"
        )
        val current = if (isDebug) 0 else 1
        AlertDialog.Builder(this)
            .setTitle("\u5207\u6362 Push \u73af\u5883")
            .setSingleChoiceItems(envNames, current) { dialog, which ->
                SharedPrefsStore.getInstance().put(null, "push_debug_mode", which == 0)
                dialog.dismiss()
                // Rebuilds the main list, whose push subtitle reads PushHelper.isDebugMode again.
                refreshList()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Wraps possibly long text in a ScrollView at 12sp and makes it selectable, so large responses
     * can be read and copied; showTextDialogOf forwards here.
     */
    private fun showTextDialog(title: String, text: String) {
        val scroll = android.widget.ScrollView(this)
        val tv = android.widget.TextView(this).apply {
            this.text = text
            textSize = 12f
            setPadding(48, 32, 48, 32)
            setTextIsSelectable(true)
        }
        scroll.addView(tv)

        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(scroll)
            .setPositiveButton("\u5173\u95ed", null)
            .show()
    }

    private fun showRunSameDialog() {
        val edit = android.widget.EditText(this).apply { hint = "\u8f93\u5165 shareCode"; setSingleLine() }
        AlertDialog.Builder(this)
            .setTitle("\u8fd0\u884c\u540c\u6b3e\uff08\u8f93\u5165 shareCode\uff09")
            .setView(edit)
            .setPositiveButton("\u8fd0\u884c") { _, _ ->
                val code = edit.text?.toString()?.trim() ?: ""
                // A null Editable falls back to an empty string, so both null and blank input end
                // in the toast.
                if (code.isEmpty()) {
                    ToastUtils.show("shareCode 不能为空")
                    return@setPositiveButton
                }
                // Inside this listener lambda, this still refers to the activity, which is passed
                // as the context.
                RunSameCoordinator.start(this, code, RunSameCoordinator.Source.DEBUG)
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    // 调试专用：随机挑选文件，唤起两行分享面板
    private fun showTwoRowShareSheet() {
        // randomOrNull returns null for an empty page, and that null ends the coroutine below
        // without showing anything.
        val pickRandom = { candidates: List<PersonalArtifactBean> -> candidates.randomOrNull() }
        lifecycleScope.launch {
            // A failed request also produces null here, so failures and empty libraries both end
            // silently.
            val artifact = loadRandomShareArtifact(pickRandom) ?: return@launch
            showShareSheet(artifact)
        }
    }

    @Suppress("DEPRECATION")
    private fun showNativeChatBarDialog() {
        val options = arrayOf("\u663e\u793a", "\u9690\u85cf")
        // Option 0 means shown and option 1 means hidden, preselected from the cached field rather
        // than a fresh preference read.
        val current = if (nativeChatBarVisible) 0 else 1
        AlertDialog.Builder(this)
            .setTitle("Native \u804a\u5929\u72b6\u6001\u680f")
            .setSingleChoiceItems(options, current) { dialog, which ->
                val newVisible = (which == 0)
                dialog.dismiss()
                // The field and the list update immediately; the preference write is launched in
                // its own coroutine and is not awaited before the toast.
                setNativeChatBarVisible(newVisible)
                lifecycleScope.launch {
                    UserPreferences.getInstance(this@DuMateDebugActivity).setNativeChatStatusBarVisible(newVisible)
                }
                ToastUtils.show("\u91cd\u542fapp\u751f\u6548")
            }
            .setNegativeButton("\u53d6\u6d88", null)
            .show()
    }

    private fun fetchProjectDetail(projectId: String) {
        // The progress dialog is shown before the coroutine starts and is handed to
        // ProjectDetailLoader together with the id and the activity.
        val progressDialog = showLoadingDialog("\u8bf7\u6c42\u9879\u76ee\u8be6\u60c5\u3001sessions\u3001jobs ...")
        lifecycleScope.launch { ProjectDetailLoader(progressDialog, projectId, this@DuMateDebugActivity).run() }
    }

    private fun fetchProjectList() {
        val progressDialog = showLoadingDialog("\u8bf7\u6c42 GET /projects?status=active&page=1&pageSize=10000 ...")
        // Works the same way as fetchProjectDetail, but takes no input and uses
        // ActiveProjectsLoader.
        lifecycleScope.launch { ActiveProjectsLoader(progressDialog, this@DuMateDebugActivity).run() }
    }

    /**
     * listOfNotNull drops the null placeholder, so the main list has eight rows. Their subtitles
     * read the current settings while this list is built.
     */
    private fun getMainItems(): List<DebugItem> {
        return listOfNotNull(
            DebugItem(
                "\u5207\u6362\u73af\u5883",
                "\u5f53\u524d: ${Hosts.environmentName()}",
                ::showEnvironmentSwitch
            ),
            DebugItem(
                "\u4e91\u63a7\u5f00\u5173",
                CloudSwitchDebugPanel.getSummary()
            ) {
                // Passes refreshList as a callback so changes made in the panel rebuild this list
                // and its cloud-switch subtitle.
                CloudSwitchDebugPanel.showPanel(this@DuMateDebugActivity) { refreshList() }
            },
            null,
            DebugItem(
                "\u5207\u6362 Push \u73af\u5883",
                "\u5f53\u524d: ${if (PushHelper.isDebugMode) "Debug\uff08\u6d4b\u8bd5\u73af\u5883\uff09" else "Release\uff08\u7ebf\u4e0a\u73af\u5883\uff09"}",
                ::showPushEnvironmentDialog
            ),
            // ---- 业务调试 ----
            DebugItem(
                "\u4f1a\u8bdd\u6e32\u67d3 Flags",
                getSessionFlagsSummary(),
                ::showSessionRenderFlags
            ),

            // ---- 子面板 ----
            DebugItem(
                "\u754c\u9762\u5f00\u5173",
                "\u72b6\u6001\u680f / \u4fa7\u8fb9\u680f\u63a5\u53e3 / \u5708\u9009\u6846\u70ed\u533a"
            ) {
                // Each sub-panel receives a list built at tap time, so it shows the values current
                // when it opens.
                DebugPanelDialog.show(this, "\u754c\u9762\u5f00\u5173", getDisplayItems())
            },
            DebugItem(
                "\u5f39\u7a97\u4e0e\u5f15\u5bfc",
                "\u6d3b\u52a8\u4e2d\u5fc3 / \u6587\u4ef6\u5e93 / \u6267\u884c\u6a21\u5f0f / \u5f15\u5bfc\u6807\u8bb0 / \u5206\u4eab\u9762\u677f"
            ) {
                DebugPanelDialog.show(this, "\u5f39\u7a97\u4e0e\u5f15\u5bfc", getPopupItems())
            },
            DebugItem(
                "\u9875\u9762\u9884\u89c8",
                "\u4e00\u952e\u767b\u5f55\u9875 / 图片查看器（多图·单图）/ 长按拦截验证页"
            ) {
                DebugPanelDialog.show(this, "\u9875\u9762\u9884\u89c8", previewItems)
            },
            DebugItem(
                "\u5de5\u5177\u4e0e\u81ea\u6d4b",
                "\u590d\u5236\u5404\u7c7b ID / \u81ea\u5b9a\u4e49 Header / \u9879\u76ee\u63a5\u53e3\u81ea\u6d4b / \u8fd0\u884c\u540c\u6b3e"
            ) {
                DebugPanelDialog.show(this, "\u5de5\u5177\u4e0e\u81ea\u6d4b", getToolItems())
            }
        )
    }

    private fun getSessionFlagsSummary(): String {
        // A count of zero selects the all-default text; any other count is placed into the second
        // text, for example 3.
        val n = CloudSwitchRegistry.countOverridden()
        return if (n == 0) {
            "流式渲染 / 展平等开关，当前全部为默认值"
        } else {
            "流式渲染 / 展平等开关，已改动 $n 项"
        }
    }

    @Suppress("DEPRECATION")
    private fun showSessionRenderFlags() {
        // names and values are built from the same toggles list, so the index which in the
        // listener addresses the same toggle. Each tick writes its override at once, and the close
        // button only rebuilds the main list.
        val toggles = CloudSwitchRegistry.getToggles()
        val names = toggles.map { "${it.title}\n${it.desc}" }.toTypedArray()
        val values = toggles.map { CloudSwitchRegistry.getStoredOverride(it) }.toBooleanArray()
        AlertDialog.Builder(this)
            .setTitle("\u4f1a\u8bdd\u6e32\u67d3 Flags")
            .setMultiChoiceItems(names, values) { _, which, isChecked ->
                CloudSwitchRegistry.setOverride(toggles[which], isChecked)
            }
            .setPositiveButton("\u5173\u95ed") { _, _ -> refreshList() }
            .show()
    }

    private fun getDispatchHeaderSummary(): String {
        val headers = RequestHeaders.getCustomHeaders()
        // An empty map gives a prompt text; otherwise the size is shown, for example 2 for two
        // headers.
        return if (headers.isEmpty()) "\u4e3a dispatch \u63a5\u53e3\u6dfb\u52a0\u81ea\u5b9a\u4e49 header"
        else "\u5df2\u914d\u7f6e ${headers.size} \u4e2a\u81ea\u5b9a\u4e49 header"
    }

    private fun copyToClipboard(label: String, text: String) {
        // If the service cannot be cast to ClipboardManager, the as? cast gives null and nothing
        // is copied, yet copyOrShowError still shows its confirmation.
        val cm = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
        cm?.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /**
     * Built when the popup panel opens; each row opens its own dialog, and none of them rebuilds
     * the main list.
     */
    private fun getPopupItems(): List<DebugItem> {
        return listOf(
            DebugItem(
                "\u8c03\u8d77\u6d3b\u52a8\u4e2d\u5fc3\u5f15\u5bfc\u5f39\u7a97",
                "growth_op_guide dialog"
            ) {
                GrowthGuideDialog(this).show()
            },
            DebugItem(
                "\u6587\u4ef6\u5e93\u5f15\u5bfc\u5f39\u7a97\uff08\u8c03\u8bd5\uff09",
                "\u5f3a\u5236\u5c55\u793a\u6587\u4ef6\u5e93\u65b0\u529f\u80fd\u5f15\u5bfc\uff08\u8df3\u8fc7\u9690\u79c1/\u5347\u7ea7/24h/\u767b\u5f55/\u5df2\u6d88\u8d39\u5224\u5b9a\uff0c\u4e14\u4e0d\u6d88\u8d39\u771f\u5b9e\u5f15\u5bfc\uff09"
            ) {
                // Suppression stays on only while the config is built and tryShow runs, and
                // finally turns it off again even if either of them throws.
                FeatureGuideDialog.setSuppressed(true)
                try {
                    val config = FeatureGuideDialog.buildFileLibraryConfig(OpenFileLibraryAction(this))
                    FeatureGuideDialog.tryShow(this, config)
                } finally {
                    FeatureGuideDialog.setSuppressed(false)
                }
            },
            DebugItem(
                "\u8c03\u8d77\u6267\u884c\u6a21\u5f0f\u9009\u62e9\u5f39\u7a97",
                "\u9884\u89c8 ModelTierPickerDialog \u6837\u5f0f\uff08\u4e0d\u5f71\u54cd\u4f1a\u8bdd\u72b6\u6001\uff09"
            ) {
                // The empty callback does nothing when the picker closes.
                ModelTierController.showPicker(this, "__debug_preview__") { }
            },
            DebugItem(
                "\u91cd\u7f6e\u529f\u80fd\u5f15\u5bfc\u5f39\u7a97\u6807\u8bb0",
                "清除 file_library / project 已展示标记，返回首页后重新弹出",
                ::showGuideResetDialog
            ),
            DebugItem(
                "\u4e24\u884c\u5206\u4eab\u9762\u677f\uff08\u968f\u673a\u6587\u4ef6\uff09",
                "随机取 miaoda / wps / html / 普通文件各一条，唤起两行分享面板",
                ::showTwoRowShareSheet
            )
        )
    }

    /**
     * Built when the display panel opens. The status-bar subtitle uses the cached
     * nativeChatBarVisible, while the other two rows read their stores directly.
     */
    private fun getDisplayItems(): List<DebugItem> {
        return listOf(
            DebugItem(
                "Native 聊天状态栏",
                "当前: ${if (nativeChatBarVisible) "显示" else "隐藏"}",
                ::showNativeChatBarDialog
            ),
            DebugItem(
                "侧边栏任务接口回滚",
                getSidebarRollbackSummary(),
                ::showSidebarRollbackDialog
            ),
            DebugItem(
                "圈选框热区着色",
                "\u5f53\u524d: ${if (ScanToggleState.getActive()) "\u5f00\u542f" else "\u5173\u95ed"}\uff08\u5ba1\u67e5页给\u89d2/\u8fb9/\u5e73移\u70ed区上色，即时生效）",
                ::showCircleHotAreaDialog
            )
        )
    }

    /**
     * Adapter over a fixed list that a new instance replaces on every refresh, so it never needs
     * change notifications.
     */
    class DebugAdapter(val items: List<DebugItem>) : RecyclerView.Adapter<DebugAdapter.VH>() {

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.title.textSize = 16f
            holder.title.setTextColor(0xFF333333.toInt())
            holder.subtitle.text = item.subtitle
            holder.subtitle.textSize = 13f
            holder.subtitle.setTextColor(0xFF999999.toInt())
            // The listener is set again on every bind because a recycled holder may have shown a
            // different item before.
            holder.itemView.setOnClickListener { item.onClick() }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // simple_list_item_2 supplies the text1 and text2 views that VH looks up; attachToRoot
            // is false because RecyclerView adds the row itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
            view.setPadding(48, 32, 48, 32)
            view.setBackgroundColor(0xFFFFFFFF.toInt())
            // The 2 px bottom margin lets the gray list background show between the white rows as
            // a thin divider.
            view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = 2 }
            return VH(view)
        }

        override fun getItemCount(): Int = items.size

        class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Both views are looked up once per holder rather than on every bind.
             */
            val title: TextView = itemView.findViewById(android.R.id.text1)
            val subtitle: TextView = itemView.findViewById(android.R.id.text2)
        }
    }
}
