/*
 * Loads the project list through a new ProjectRepository on each call, mapping any error to null.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.bean.ProjectBean
import com.baidu.dumate.request.ProjectRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class LoadProjectsJob() {

    // Returns null on failure; cancellation still propagates.
    suspend operator fun invoke(scope: CoroutineScope): List<ProjectBean>? {
        return try {
            ProjectRepository().fetchProjects()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            // Callers must treat null as a failed load, which is distinct from an empty project
            // list.
            null
        }
    }
}
