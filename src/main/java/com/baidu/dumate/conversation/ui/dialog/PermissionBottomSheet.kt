/*
 * Shows a bottom-sheet panel for one pending permission event and reports the user's choice back
 * through a callback. newInstance stores the event before the sheet is shown, and onViewCreated
 * then fills the title, risk badge, path list, description and reason from the event's display
 * data, falling back to plain event fields. It also wires the three reply buttons, each of which
 * passes the event's requestID and a reply to replyCallback and then dismisses. An instance
 * created without newInstance has no event and closes itself before binding anything;
 * dismissCallback runs from onDismiss.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.request.PermissionRequest

/**
 * 权限申请底部面板：在 [BaseChatBottomSheet] 之上按 `dialog_permission_sheet.xml` 布局绑定权限事件内容，
 * 三个按钮分别回复 [PermissionRequest.Reply]（ALWAYS / ONCE / REJECT）。
 */
class PermissionBottomSheet : BaseChatBottomSheet() {

    /** 要展示的权限事件。 */
    private var permissionEvent: OpencodeEvent.PermissionUpdated? = null

    /** 按钮点击时以 requestID 与回复类型回调。 */
    private var replyCallback: ((requestId: String, reply: PermissionRequest.Reply) -> Unit)? = null

    /** 面板关闭时触发。 */
    var dismissCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        // A dim amount of 0 leaves the screen behind the sheet fully visible instead of darkened.
        window?.setDimAmount(0f)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_permission_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copying the field to a local lets the null check smart-cast it, so the same non-null
        // event is used by all three binders.
        val ev = permissionEvent
        if (ev == null) {
            // With no event there is nothing to render and no requestID to reply with, so the
            // sheet closes at once.
            dismiss()
            return
        }
        bindPermissionContent(view, ev)
        bindButtons(view, ev.requestID)
        // This runs after bindButtons and only sets the label text, so the ALWAYS click listener
        // set there stays in place.
        bindAlwaysButton(view, ev)
    }

    /**
     * 把事件及其 display 字段渲染到面板：标题、风险徽标、路径列表、描述与原因。
     * 描述与原因为空时隐藏。
     */
    private fun bindPermissionContent(view: View, event: OpencodeEvent.PermissionUpdated) {
        val display = event.display
        // Each fallback applies only when the previous value is null, so an empty display title is
        // shown as empty rather than replaced.
        view.findViewById<TextView>(R.id.tv_permission_sheet_section_title).text =
            display?.title ?: event.title ?: FALLBACK_TITLE
        bindRiskBadge(view.findViewById(R.id.tv_permission_sheet_risk_badge), display?.riskLevel, display?.riskLabel)
        bindPaths(view.findViewById(R.id.permission_paths_container), event)
        val descriptionView = view.findViewById<TextView>(R.id.tv_permission_sheet_description)
        val description = display?.description
        if (description.isNullOrEmpty()) {
            descriptionView.visibility = View.GONE
        } else {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = description
        }
        val reasonView = view.findViewById<TextView>(R.id.tv_permission_sheet_reason)
        val reason = display?.reason
        if (reason.isNullOrEmpty()) {
            reasonView.visibility = View.GONE
        } else {
            reasonView.visibility = View.VISIBLE
            // The reason is shown wrapped in brackets with a label, e.g. reason "x" displays as
            // 【原因：x】.
            reasonView.text = "【原因：${reason}】"
        }
    }

    /**
     * 风险徽标：按 riskLevel 选择背景与文字颜色；label 为空时隐藏。
     */
    private fun bindRiskBadge(view: TextView, level: String?, label: String?) {
        if (label.isNullOrEmpty()) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.text = label
        // Only the exact strings "high" and "medium" are matched; null, other values or a
        // different case such as "High" get the low-risk styling.
        val (bg, color) = when (level) {
            "high" -> R.drawable.bg_permission_badge_high to R.color.permission_badge_high_text
            "medium" -> R.drawable.bg_permission_badge_medium to R.color.permission_badge_medium_text
            else -> R.drawable.bg_permission_badge_low to R.color.permission_badge_low_text
        }
        view.setBackgroundResource(bg)
        view.setTextColor(ContextCompat.getColor(view.context, color))
    }

    /**
     * ALWAYS 按钮文案：IAB 类型显示"始终允许"，其它权限类型显示"本次对话均允许"。
     */
    private fun bindAlwaysButton(view: View, event: OpencodeEvent.PermissionUpdated) {
        val alwaysView = view.findViewById<TextView>(R.id.btn_permission_sheet_always)
        // Only the IAB type gets its own label; any other result of fromRaw gets the
        // per-conversation label.
        alwaysView.text = when (OpencodeEvent.PermissionUpdated.PermissionType.fromRaw(event.permissionType)) {
            OpencodeEvent.PermissionUpdated.PermissionType.IAB -> "始终允许"
            else -> "本次对话均允许"
        }
    }

    /**
     * 把路径逐行渲染进 [container]（item_permission_path 布局），再次调用时先清空；为空时隐藏容器。
     * 每行点击展开，再点收起，箭头随之旋转。
     */
    private fun bindPaths(container: LinearLayout, event: OpencodeEvent.PermissionUpdated) {
        // Clearing first keeps rows from piling up if the paths are bound again on the same
        // container.
        container.removeAllViews()
        val paths = resolvePaths(event)
        if (paths.isEmpty()) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(container.context)
        paths.forEach { path ->
            val item = inflater.inflate(R.layout.item_permission_path, container, false)
            val text = item.findViewById<TextView>(R.id.permission_path_text)
            val chevron = item.findViewById<ImageView>(R.id.permission_path_chevron)
            text.text = path
            // 确定初始折叠态（每行一态）
            item.setTag(R.id.permission_path_item, false)
            text.maxLines = 1
            text.ellipsize = TextUtils.TruncateAt.END
            chevron.rotation = 0f
            item.setOnClickListener {
                // A missing or non-Boolean tag is read as collapsed, so the first click expands.
                val expanded = it.getTag(R.id.permission_path_item) as? Boolean ?: false
                val nextExpanded = !expanded
                it.setTag(R.id.permission_path_item, nextExpanded)
                if (nextExpanded) {
                    // A path that wraps to three lines shows one ellipsized line when collapsed
                    // and all three when expanded, while the chevron turns from 0 to 90 degrees
                    // over 160 ms.
                    text.maxLines = Integer.MAX_VALUE
                    text.ellipsize = null
                    chevron.animate().rotation(90f).setDuration(160).start()
                } else {
                    text.maxLines = 1
                    text.ellipsize = TextUtils.TruncateAt.END
                    chevron.animate().rotation(0f).setDuration(160).start()
                }
            }
            container.addView(item)
        }
    }

    /** paths 来源优先级：display.resolvedPaths → event.resolvedPaths → 空列表。 */
    private fun resolvePaths(event: OpencodeEvent.PermissionUpdated): List<String> {
        val displayPaths = event.display?.resolvedPaths
        // A non-empty display list wins outright and the two lists are never merged; an empty
        // display list falls through to the event's list.
        if (!displayPaths.isNullOrEmpty()) return displayPaths
        val eventPaths = event.resolvedPaths
        if (!eventPaths.isNullOrEmpty()) return eventPaths
        return emptyList()
    }

    /**
     * 把三个按钮的点击绑定到对应 reply 的回调，回调后关闭面板：
     *  - always → [PermissionRequest.Reply.ALWAYS]
     *  - once   → [PermissionRequest.Reply.ONCE]
     *  - reject → [PermissionRequest.Reply.REJECT]
     */
    private fun bindButtons(view: View, requestId: String) {
        view.findViewById<TextView>(R.id.btn_permission_sheet_always)
            .setOnClickListener { replyCallback?.invoke(requestId, PermissionRequest.Reply.ALWAYS); dismiss() }
        view.findViewById<TextView>(R.id.btn_permission_sheet_once)
            .setOnClickListener { replyCallback?.invoke(requestId, PermissionRequest.Reply.ONCE); dismiss() }
        view.findViewById<TextView>(R.id.btn_permission_sheet_reject)
            .setOnClickListener { replyCallback?.invoke(requestId, PermissionRequest.Reply.REJECT); dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs on every dismissal, whether from a reply button, the missing-event check or
        // the user closing the sheet.
        super.onDismiss(dialog)
        // 面板关闭时通知宿主
        dismissCallback?.invoke()
    }

    /** 注入按钮回复回调。 */
    fun setReplyCallback(callback: ((requestId: String, reply: PermissionRequest.Reply) -> Unit)?) {
        // The button listeners read replyCallback when clicked, so a callback set after the view
        // is bound is still used.
        replyCallback = callback
    }

    companion object {
        private const val FALLBACK_TITLE = "权限申请"

        /**
         * The event is kept in a field, not in fragment arguments, so it must be passed here
         * before the sheet is shown.
         */
        fun newInstance(event: OpencodeEvent.PermissionUpdated): PermissionBottomSheet {
            return PermissionBottomSheet().also {
                it.permissionEvent = event
            }
        }
    }
}
