/*
 * Fetches titles concurrently for the artifacts that isSelectableFile accepts against the picked
 * set, and suspends until every fetch finishes.
 */
package com.baidu.dumate.activity

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * selectArtifactTitles 协程体。
 * coroutineScope { artifacts.filter{文件名（为空白时取 path）命中 picked}.map{ async{...取标题} } } → awaitAll。
 */
internal suspend fun selectArtifactTitles(activity: PublishActivity, picked: Set<String>) {
    // If one title task throws, coroutineScope cancels the remaining tasks and the exception
    // propagates to the caller.
    coroutineScope {
        // The name checked is the filename unless it is null or blank, else the path; filename ""
        // with path "a/b.png" checks "a/b.png", and a null path drops the artifact.
        getArtifactList(activity)
            .filter { artifact ->
                (artifact.filename?.takeIf { name -> !name.isNullOrBlank() } ?: artifact.path)
                    ?.let { fileName ->
                        isSelectableFile(activity, fileName, picked)
                    } ?: false
            }
            .map { artifact ->
                async<String?> {
                    artifactTitleTask(activity, artifact)
                }
            }
            .awaitAll()
    }
}
