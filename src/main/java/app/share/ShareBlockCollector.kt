/*
 * Gathers the files attached to selected conversation blocks into share entries. User blocks
 * contribute their file parts, and assistant blocks contribute the file exports of their reply
 * blocks. Entries are keyed by a location string in a linked map, so a duplicate keeps its first
 * occurrence and the output follows block order.
 */
package app.share

import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import message2.ShareFileEntry

internal object ShareBlockCollector {

    fun collectSelectedBlocks(
        blocks: List<ConversationBlock>,
        selectedBlockIds: Set<String>
    ): List<ShareFileEntry> {
        // An empty selection returns early without scanning any blocks.
        if (selectedBlockIds.isEmpty()) return emptyList()
        val files = linkedMapOf<String, ShareFileEntry>()
        for (block in blocks) {
            if (block.key !in selectedBlockIds) continue
            when (block) {
                is ConversationBlock.UserBlock -> {
                    for (part in block.message.parts.filterIsInstance<Part.FilePart>()) {
                        files.putPart(part)
                    }
                }

                is ConversationBlock.AssistantBlock -> {
                    // Files are taken in reply order, then in export order within each reply.
                    block.replyBlocks.asSequence()
                        .flatMap { it.fileExports.asSequence() }
                        .forEach { files.putTextPart(it) }
                }
            }
        }
        return files.values.toList()
    }

    private fun MutableMap<String, ShareFileEntry>.putTextPart(
        part: Part.FileItem
    ) {
        // Uses the exported path, falling back to the file name; entries with neither are skipped.
        val key = part.path.ifEmpty { part.filename }
        if (key.isEmpty()) return
        // putIfAbsent keeps the first entry for a key, so a file exported by several replies
        // appears once.
        putIfAbsent(key, ShareFileEntry(key = key, filename = part.filename))
    }

    private fun MutableMap<String, ShareFileEntry>.putPart(
        part: Part.FilePart
    ) {
        // The first non-empty of url, preview and file name becomes the key; if all are empty the
        // part is skipped.
        val key = part.url.ifEmpty { part.preview }.ifEmpty { part.filename }
        if (key.isEmpty()) return
        putIfAbsent(
            key,
            ShareFileEntry(
                key = key,
                filename = part.filename
            )
        )
    }
}
