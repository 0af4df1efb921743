/*
 * A Serializable detail view of one project whose tasks are its sessions followed by its jobs,
 * reordered by sortTasksByUpdatedAt; isEmpty looks only at the tasks.
 */
package com.baidu.dumate.project

import java.io.Serializable

data class ProjectDetailSnapshot(
    val projectId: String,
    val title: String,
    val description: String,
    val tasks: List<ProjectTask>
) : Serializable {

    val isEmpty: Boolean
        get() = tasks.isEmpty()

    companion object {
        fun fromProject(project: ProjectSnapshot): ProjectDetailSnapshot {
            return ProjectDetailSnapshot(
                projectId = project.itemId,
                title = project.title,
                description = project.description,
                tasks = sortTasksByUpdatedAt(project.sessions + project.jobs)
            )
        }
    }
}
