/*
 * Holds an optional next reply id plus a list of auto-revealed ids.
 */
package app.chat.render

data class ReplyRevealAdvance(
    val nextReplyId: String?,
    val autoRevealedIds: List<String>
) {
    companion object {
        val EMPTY = ReplyRevealAdvance(nextReplyId = null, autoRevealedIds = emptyList())
    }
}
