/*
 * Reduces a presentation reply to the id, main-text presence and step-completion flags that the
 * reveal logic works from.
 */
package app.chat.render

import com.baidu.dumate.conversation.model.presentation.ReplyBlock

object ItemMapper {

    fun fromPresentation(reply: ReplyBlock): ReplyRevealMeta = toRevealItem(reply)

    fun toRevealItem(reply: ReplyBlock): ReplyRevealMeta {
        return ReplyRevealMeta(
            id = reply.id,
            hasMainText = reply.mainText != null,
            isStepsCompleted = reply.isStepsCompleted
        )
    }
}
