package app.share

/**
 * 分享内容的消息数、快照字节数与文件数指标，未知时为 -1。
 */
data class ShareMetrics(
    val messageCount: Int = -1,
    val snapshotBytes: Int = -1,
    val fileCount: Int = -1,
)
