/*
 * Declares a suspending title generator for a share request, with cancellation.
 */
package app.share

/**
 * 分享标题生成器契约。
 */
interface TitleGenerator {
    suspend fun generateTitle(request: ShareLinkRequest): String
    fun cancel()
}
