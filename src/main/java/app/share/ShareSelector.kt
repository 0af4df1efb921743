/*
 * Turns conversation blocks into shareable items and manages which of them are selected.
 * buildItems produces the ordered list that the selection helpers index into. Those helpers expand
 * a tapped block to its paired neighbour, toggle ids under a cap of 200, and filter items back in
 * list order to build message groups or a cache key. Selections are sets of block ids, so output
 * order comes from the items list.
 */
package app.share

import com.baidu.dumate.conversation.model.domain.MessageInfo
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.share.model.ShareMessageType
import message2.ShareMessageGroup
import message2.ShareMessageItem

internal object ShareSelector {

    /** 将当前会话 blocks 转换为可分享条目，过滤本地消息、未就绪及无可见内容的块。 */
    fun buildItems(blocks: List<ConversationBlock>): List<ShareMessageItem> {
        return blocks.mapNotNull { block ->
            when (block) {
                is ConversationBlock.UserBlock -> {
                    val id = block.message.id
                    // The message id, not the block key, decides whether the user block is shared.
                    if (!isRemoteUserBlock(id)) return@mapNotNull null
                    ShareMessageItem(
                        blockId = block.key,
                        messageIds = listOf(id),
                        type = ShareMessageType.USER,
                        createdAt = block.message.createdAt
                    )
                }

                is ConversationBlock.AssistantBlock -> {
                    if (block.isRunning || block.isPreparing || block.messages.isEmpty()) {
                        return@mapNotNull null
                    }
                    if (!block.hasVisibleContent) return@mapNotNull null

                    // Only messages with visible content are listed, and each of their ids must
                    // pass the same remote check as user blocks; one id starting with local_user_
                    // drops the whole block.
                    val ids = block.messages.filter(::hasVisibleContent).map(MessageInfo::id)
                    if (ids.isEmpty() || !ids.all(::isRemoteUserBlock)) return@mapNotNull null

                    ShareMessageItem(
                        blockId = block.key,
                        messageIds = ids,
                        type = ShareMessageType.ASSISTANT,
                        createdAt = block.messages.first().createdAt
                    )
                }
            }
        }
    }

    /** 带错误的消息视为可见；否则至少要有一个有内容的 part。 */
    private fun hasVisibleContent(info: MessageInfo): Boolean {
        if (info.error != null || MessageInfo.ErrorFactory.parse(info.error) != null) return true
        val parts = info.parts
        if (parts.isEmpty()) return false
        // One qualifying part is enough; part types not listed count as visible, and CommonPart
        // never does.
        return parts.any { part ->
            when (part) {
                is Part.TextPart -> part.text.isNotBlank() && !part.isSynthetic
                is Part.ReasoningPart -> part.text.isNotBlank() || !part.summary.isNullOrBlank()
                is Part.HtmlPart -> part.text.isNotBlank()
                is Part.SandboxStatusPart -> part.status != "ready"
                is Part.StatusPart -> part.description.isNotBlank()
                is Part.CardPart -> !part.isGuideToDesktop
                is Part.CommonPart -> false
                else -> true
            }
        }
    }

    fun isRemoteUserBlock(blockId: String): Boolean =
        blockId.isNotEmpty() && !blockId.startsWith("local_user_")

    fun selectAssistantContext(
        items: List<ShareMessageItem>,
        assistantBlockId: String
    ): Set<String> {
        val assistantIndex = items.indexOfFirst { it.blockId == assistantBlockId }
        if (assistantIndex < 0) return emptySet()
        val selection = linkedSetOf(items[assistantIndex].blockId)
        // Walks back to the nearest earlier USER item, skipping other types; e.g. items [U1, A1,
        // A2] with A2 tapped select {A2, U1}.
        for (index in assistantIndex - 1 downTo 0) {
            val candidate = items[index]
            if (candidate.type != ShareMessageType.USER) continue
            selection.add(candidate.blockId)
            break
        }
        return selection
    }

    fun selectUserContext(items: List<ShareMessageItem>, userBlockId: String): Set<String> {
        val userIndex = items.indexOfFirst { it.blockId == userBlockId }
        if (userIndex < 0) return emptySet()
        val selection = linkedSetOf(items[userIndex].blockId)
        // Skips USER items and adds the first non-USER one after the tapped block; e.g. [U1, U2,
        // A1] with U1 tapped selects {U1, A1}.
        for (index in userIndex + 1 until items.size) {
            val candidate = items[index]
            if (candidate.type == ShareMessageType.USER) continue
            selection.add(candidate.blockId)
            break
        }
        return selection
    }

    fun toggleSelection(current: Set<String>, blockId: String): ToggleResult {
        if (blockId in current) {
            return ToggleResult(current - blockId, limitReached = false)
        }
        // Adding is refused once 200 ids are held, returning the same set with limitReached true;
        // removals above are never limited.
        if (current.size >= 200) {
            return ToggleResult(current, limitReached = true)
        }
        return ToggleResult(current + blockId, limitReached = false)
    }

    fun collectSelectedItems(
        items: List<ShareMessageItem>,
        selection: Set<String>
    ): List<ShareMessageGroup> {
        // messageIds is copied, so a group does not share the item's list.
        return items.filter { it.blockId in selection }.map { item ->
            ShareMessageGroup(item.blockId, item.messageIds.toList(), item.type)
        }
    }

    fun buildShareKey(
        sessionId: String?,
        items: List<ShareMessageItem>,
        selection: Set<String>,
        enableWss: Boolean
    ): String {
        val ids = items.filter { it.blockId in selection }.joinToString(",") { it.blockId }
        // E.g. session s1 with items A and B selected and WSS on gives "s1|A,B|true"; a null
        // session leaves the prefix empty.
        return "${sessionId ?: ""}|$ids|$enableWss"
    }

    fun recentBlockIds(items: List<ShareMessageItem>): Set<String> {
        // Takes the last 200 items, the same number as the toggle cap.
        return items.takeLast(200).map { it.blockId }.toSet()
    }

    data class ToggleResult(val selection: Set<String>, val limitReached: Boolean)
}
