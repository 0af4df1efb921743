/*
 * Process-wide volatile chat scene, initially CLOUD, with a remote-control check.
 */
package chat

import com.baidu.dumate.conversation.ChatScene

/**
 * 对话场景全局存储，默认 [ChatScene.CLOUD]。
 */
object ChatSceneStore {

    /**
     * Returns this object itself.
     */
    val instance: ChatSceneStore get() = this
    @Volatile
    var chatScene: ChatScene = ChatScene.CLOUD

    /** 当前是否为远程控制场景。 */
    val isRemoteControl: Boolean get() = chatScene == ChatScene.REMOTE_CONTROL
}
