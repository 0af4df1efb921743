/*
 * Immutable state for the share selection, where the counts and flags below are recomputed on
 * every read from the selected block ids, the items and the link state.
 */
package message2

import app.share.ShareSelector
import com.baidu.dumate.conversation.share.model.ShareLoadingAction

/** State of the share selection. */
data class ShareSelectionState(
    val visible: Boolean = false,
    val sessionId: String? = null,
    val sessionTitle: String = "",
    val items: List<ShareMessageItem> = emptyList(),
    val selectedBlockIds: Set<String> = emptySet(),
    val linkState: LinkState = LinkState.Idle,
    val isFromDrawer: Boolean = false,
    val isMomentMode: Boolean = false,
    val loadingAction: ShareLoadingAction? = null,
    val scope: ShareScopeState? = null,
) {
    val hasSelection: Boolean get() = selectedBlockIds.isNotEmpty()
    val selectedCount: Int get() = selectedBlockIds.size
    val itemCount: Int get() = items.size
    val isLinkLoading: Boolean get() = linkState is LinkState.Loading
    val isAllSelected: Boolean
        get() {
            // Uses set equality, not a count, so any selected id outside the recent set makes this
            // false, and an empty selectable set is also false.
            val selectableIds = ShareSelector.recentBlockIds(items)
            return selectableIds.isNotEmpty() && selectableIds == selectedBlockIds
        }
}
