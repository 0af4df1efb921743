/*
 * Turns a reply block into its MCP app card parts by returning the block's appCards, with no
 * filtering.
 */
package com.baidu.dumate.conversation.ui

import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ReplyBlock

/**
 * 卡片提取：回复块 → 卡片 parts
 */
internal object PartsExtractor : (ReplyBlock) -> List<Part.McpAppPart> {
    override fun invoke(block: ReplyBlock): List<Part.McpAppPart> = block.appCards
}
