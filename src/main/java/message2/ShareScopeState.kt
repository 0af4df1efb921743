package message2

import com.baidu.dumate.conversation.share.model.ShareLoadingAction

/** Scope-level share snapshot. */
data class ShareScopeState(
    val files: List<ShareFileEntry>,
    val pendingAction: ShareLoadingAction,
    val loadingReadable: Boolean? = null,
) {
    /** Whether a loading-readable flag has been set. */
    val hasLoadingReadable: Boolean get() = loadingReadable != null
}
