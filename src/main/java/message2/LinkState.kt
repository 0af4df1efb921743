package message2

/** Stages of the share link flow. */
sealed interface LinkState {
    /**
     * A ready link carries a selection key alongside its url.
     */
    data object Idle : LinkState
    data object Loading : LinkState
    data class Failed(val message: String) : LinkState
    data class Ready(val url: String, val selectionKey: String) : LinkState
}
