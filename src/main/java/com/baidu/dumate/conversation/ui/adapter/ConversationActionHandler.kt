/*
 * Declares the callbacks that conversation items use to reach their host: message status and
 * dialogs, sharing, replying and resending, feedback, editing and collapsing items, and actions on
 * single message parts such as links, images, downloads, uploads and favorites. The implementer
 * owns the effects. Methods with an onResult lambda report their outcome through that lambda
 * rather than a return value.
 */
package com.baidu.dumate.conversation.ui.adapter

import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.send.HtmlSelection
import com.baidu.dumate.conversation.send.PassiveAskType

interface ConversationActionHandler {
    fun updateStatus(messageId: String, status: Int)
    fun showTextDialog(title: String, text: String, type: String)
    fun shareContent(title: String, content: String, type: String?)

     fun replyTo(messageId: String, query: String)
    /**
     * Resends a message built from the chosen parts; onResult is nullable, so a caller that needs
     * no completion signal passes null.
     */
    fun resendWithParts(
        messageId: String,
        position: Int,
        selectedParts: List<Part>,
        query: String?,
        autoAnswer: Boolean,
        editMode: Boolean,
        onResult: (() -> Unit)?
    )
    fun askPassive(messageId: String, selection: HtmlSelection?, type: PassiveAskType?)
    fun refresh()
    fun scrollToBottom()
    fun clearHistory()

    fun submitFeedback(messageId: String, feedback: String?)
    fun retrySend(messageId: String)
    fun cancelSend(messageId: String)
    fun deleteItem(id: String)
    fun editMessage(messageId: String, query: String)
    fun collapseItem(id: String)
    fun expandItem(id: String)
    fun reportMessage(messageId: String, partType: String, reasonId: String, reasonText: String, contact: String)

    fun openLink(url: String?)
    fun openImagePart(part: Part.McpAppPart)
    /**
     * Reports through onResult whether the download succeeded; uploadPart and toggleFavorite
     * report their results the same way.
     */
    fun downloadPart(messageId: String, part: Part.FollowUpItem, onResult: (Boolean) -> Unit)
    fun previewPart(messageId: String, part: Part.FollowUpItem)
    fun uploadPart(messageId: String, part: Part.DeepThinkGuidePart, onResult: (Boolean) -> Unit)
    fun selectPart(messageId: String, part: Part.DeepThinkGuidePart)
    fun toggleFavorite(messageId: String, partId: String, isFavorited: Boolean, onResult: (Boolean) -> Unit)
    fun renameFile(partId: String, newName: String)
}
