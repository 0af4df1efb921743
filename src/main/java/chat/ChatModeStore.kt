/*
 * Process-wide volatile holder of the current chat mode, initially NATIVE.
 */
package chat

import com.baidu.dumate.conversation.ChatMode

/**
 * 对话模式全局存储。
 *
 * 持有当前对话模式，默认 [ChatMode.NATIVE]。
 */
object ChatModeStore {
    @Volatile
    var chatMode: ChatMode = ChatMode.NATIVE
}
