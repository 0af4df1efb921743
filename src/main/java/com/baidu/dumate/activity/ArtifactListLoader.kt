package com.baidu.dumate.activity

import com.baidu.dumate.request.ArtifactListRequest
import java.util.concurrent.CancellationException

/**
 * Loads the artifact list, wrapping the outcome in a [Result].
 *
 * A cancellation is rethrown rather than swallowed so the surrounding coroutine cancels cleanly;
 * any other exception becomes a failed [Result].
 */
internal class ArtifactListLoader {

    suspend fun load(): Result<ArtifactListRequest.Response> = try {
        val request = ArtifactListRequest()
        // Only the first page is fetched: no cursor, at most 100 items.
        Result.success(request.listArtifacts(cursor = null, limit = 100))
    } catch (e: CancellationException) {
        // Rethrown so the caller's coroutine still cancels instead of reading a failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
