/*
 * A function object that refreshes one fixed block in the adapter when invoked.
 */
package com.baidu.dumate.conversation.ui.adapter

internal class BlockAction(
    private val adapter: NativeChatMessageAdapter,
    private val blockId: String,
) : () -> Unit {
    override fun invoke() {
        adapter.refreshBlock(blockId)
    }
}
