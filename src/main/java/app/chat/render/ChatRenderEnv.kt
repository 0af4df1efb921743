package app.chat.render

data class ChatRenderEnv(
    val sessionRunning: Boolean = false,
    val knownRunningPending: Boolean = false,
    val shareEntryEnabled: Boolean = true,
    val shareSelectionVisible: Boolean = false,
    /** 当前分享态下, 允许选择的 assistant 问答轮 block id 集合. */
    val shareSelectableBlockIds: Set<String> = emptySet(),
    /** 当前分享选择态下实际已选中的 assistant 问答轮 block id 集合. */
    val shareSelectedBlockIds: Set<String> = emptySet(),
    /** 已提交过的反馈状态. */
    val feedbackStates: Map<String, Boolean> = emptyMap(),
    /** 当前选中设备是否在线. */
    val targetDeviceOnline: Boolean = true,
    /** 当前选中设备名称. */
    val targetDeviceName: String? = null,
    /** 引导到电脑端的内容是否允许展示. */
    val guideToDesktopEnabled: Boolean = true,
    /** 离线提示的设备名称；为空表示不需要渲染离线提示块. */
    val offlineTipDeviceName: String? = null,
    /** 当前聚焦编辑的 block id；为空表示没有编辑态. */
    val editFocusBlockId: String? = null,
    /** 多题分屏每个 assistant 轮当前选中的题目索引, key=block id. */
    val photoSolveSelections: Map<String, Int> = emptyMap()
) {
    /** 是否有编辑态且 [blockId] 不是被编辑的 block. */
    fun isOtherBlockFocused(blockId: String): Boolean =
        editFocusBlockId != null && blockId != editFocusBlockId

    /**
     * This is null when no index is recorded for the block, and the renderer then falls back to
     * the reply's currentIndex.
     */
    fun getMultiChoiceSelection(blockId: String): Int? = photoSolveSelections[blockId]

    fun getShareSelectState(blockId: String): ShareSelectState {
        // While share selection is hidden, every block gets Default, whatever the id sets hold.
        if (!shareSelectionVisible) return ShareSelectState.Default
        return ShareSelectState(
            visible = true,
            selectable = blockId in shareSelectableBlockIds,
            checked = blockId in shareSelectedBlockIds
        )
    }
}
