package app.sandbox

import com.baidu.dumate.conversation.model.domain.ChatDialogType

/**
 * A session asks the chat screen to close one of its dialogs (the question or permission sheet).
 */
data class SessionEvent(val sessionId: String, val fragment: ChatDialogType)
