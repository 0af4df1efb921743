package message2

/** A shared file, identified by its key and filename. */
data class ShareFileEntry(
    val key: String,
    val filename: String,
)
