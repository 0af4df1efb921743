/*
 * Sends an artifact's current favorite flag to the server and reflects the outcome in the owning
 * activity. On success a toast confirms it, and while the favorite filter is on, an unfavorited
 * artifact is removed through favoriteManager. On failure the local flag is reverted to the
 * original value and a failure toast is shown. In every case the activity's pending-job entry for
 * the artifact is cleared afterwards.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.R
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.request.DuMateApiClient
import com.baidu.dumate.util.ToastHelper
import com.google.gson.JsonElement
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class FavoriteToggleCoroutine(
    private val artifactId: String,
    private val bean: PersonalArtifactBean,
    private val activity: FileLibraryActivity,
    private val original: Boolean
) {

    suspend fun run(scope: CoroutineScope) {
        try {
            try {
                DuMateApiClient.patchWithRetryDefault(
                    "/session/artifacts/$artifactId",
                    "ArtifactFavorite",
                    mapOf("isFavorite" to bean.isFavorite),
                    JsonElement::class.java
                )
                ToastHelper.showToast(activity, if (bean.isFavorite) R.string.file_action_favorited else R.string.file_action_unfavorited)
                // With the filter on, an artifact that is no longer a favorite stops matching, so
                // it is dropped; a newly favorited one stays.
                if (activity.isFavoriteFilterOn && !bean.isFavorite) {
                    activity.favoriteManager.removeArtifact(artifactId)
                }
            } catch (e: CancellationException) {
                // Cancellation is passed on instead of being reported as a failure
                throw e
            } catch (_: Exception) {
                // Puts the local flag back to original because the server did not accept the new
                // value.
                activity.favoriteManager.revertFavorite(artifactId, original)
                ToastHelper.showToast(activity, R.string.file_favorite_failed)
            }
        } finally {
            // Runs after success, failure and cancellation alike, so the entry never outlives this
            // job.
            removePending(scope)
        }
    }

    // Drops the pending entry only if it still belongs to this job
    private fun removePending(scope: CoroutineScope) {
        // If a second toggle for the same artifact has since put its own job in the map, the
        // comparison fails and that newer entry is kept.
        if (activity.pendingFavoriteJobs[artifactId] == scope.coroutineContext[Job]) activity.pendingFavoriteJobs.remove(artifactId)
    }
}
