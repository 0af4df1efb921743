/*
 * Defines the contract that a chat screen uses to drive a conversation: attaching to an Attachment
 * and input view, reading session state, sending questions, controlling streaming and following
 * page lifecycle. Most members have empty or constant default bodies, so an implementation has to
 * supply only attach, attachHistoryView, bindInputView, sendQuestion, cancelRequest, handleQuota,
 * setActionListener and the sessionId, isStreaming and title properties. A question can be
 * deferred with markSendPending and sent later through sendPending once the H5 page is ready.
 */
package com.baidu.dumate.conversation.delegate

import com.baidu.dumate.conversation.send.AskSource
import com.baidu.dumate.conversation.send.InputQuote
import com.baidu.dumate.request.PointsQuotaRequest
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.baidu.dumate.widget.Attachment
import com.baidu.dumate.widget.AttachmentItem
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.FileAttachmentItem

/**
 * 对话功能委托接口
 */
interface ChatDelegate {

    /**
     * Has no default body, so every implementation must handle attaching itself.
     */
    fun attach(attachment: Attachment)
    /**
     * The default does nothing, so an implementation that does not override it keeps whatever
     * attach set up.
     */
    fun detach() {}
    fun attachHistoryView(attachment: Attachment)
    /**
     * The default ignores the token, including null.
     */
    fun setToken(token: String?) {}
    fun clearConversation() {}

    // ========== 会话状态 ==========

    /** 获取当前会话 ID */
    val sessionId: String?

    /** 是否正在流式传输 */
    val isStreaming: Boolean

    /** 是否空对话（无任何消息） */
    val isEmptyConversation: Boolean
        get() = false

    /** 获取会话标题 */
    val title: String?

    // ========== 输入视图 ==========

    /** 绑定输入视图 */
    fun bindInputView(inputView: DuMateInputView)

    /** 设置输入框文字 */
    fun setInputText(text: String) {}

    /** 移除一个附件 */
    fun removeAttachment(attachmentId: String) {}

    /** 清空全部附件 */
    fun clearAttachments() {}

    // ========== 生命周期 ==========

    /** 发送待处理的问题 */
    fun sendPending() {}

    /** 标记有待发送的问题（H5 页面就绪后发送） */
    fun markSendPending() {}

    /**
     * Defaults to false, matching the no-op markSendPending, so callers see no pending send unless
     * an implementation overrides both.
     */
    fun isSendPending(): Boolean = false

    /** 页面可见时调用 */
    fun onResume() {}

    /** 页面销毁时调用 */
    fun onDestroy() {}

    // ========== 操作 ==========

    /** 执行发送 */
    fun sendQuestion(
        text: String,
        attachmentItems: List<AttachmentItem>,
        fileAttachmentItems: List<FileAttachmentItem>,
        images: List<String>,
        documents: List<String>,
        links: List<String>,
        extras: Map<String, String>,
        fileParts: List<SessionPromptAsyncRequest.FilePart>,
        promptTypeId: String,
        promptName: String,
        askSource: AskSource,
        onResult: ((String, String) -> Unit)?,
        quotes: List<InputQuote>
    )

    /** 刷新欢迎消息 */
    fun refreshWelcome() {}

    /** 是否可发送 */
    val canSend: Boolean
        get() = true

    /** 加载历史消息 */
    fun loadHistory() {}

    /** 停止当前流式 */
    fun stopStreaming() {}

    /** 是否已请求停止 */
    fun isStopRequested(): Boolean = false

    /** 取消当前请求 */
    fun cancelRequest()

    /** 重置会话 */
    fun reset() {}

    /** 滚动到底部 */
    fun scrollToBottom() {}

    /** 处理点数额度检查结果 */
    fun handleQuota(result: PointsQuotaRequest.QuotaCheckResult)

    /** 设置动作监听目标 */
    fun setActionListener(target: SessionTarget)

    /** 打开 URL */
    fun openUrl(url: String) {}

    /** 关闭键盘 */
    fun dismissKeyboard() {}
}
