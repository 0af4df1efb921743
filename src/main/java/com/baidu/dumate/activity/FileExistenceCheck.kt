/*
 * Checks whether an artifact is already in the home draft: by id if it is non-blank, else by
 * filename and size.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean

internal class FileExistenceCheck(
    private val activity: FileLibraryActivity,
    private val artifactId: String?,
    private val bean: PersonalArtifactBean,
    private val filename: String
) {
    suspend fun check(): Boolean =
        if (!artifactId.isNullOrBlank()) {
            activity.isArtifactInHomeDraft(artifactId)
        } else {
            // A missing size yields false.
            bean.size?.let { activity.isFileInHomeDraft(filename, it.toLong()) } == true
        }
}
