/*
 * Sorts tasks newest first by updatedAt and maps session task actions to lowercase labels.
 */
package com.baidu.dumate.project

internal fun sortTasksByUpdatedAt(tasks: List<ProjectTask>): List<ProjectTask> {
    return tasks.sortedByDescending { it.updatedAt }
}

internal fun SessionTaskAction.toActionLabel(): String {
    return when (this) {
        SessionTaskAction.SHARE -> "share"
        SessionTaskAction.RENAME -> "rename"
        SessionTaskAction.DELETE -> "delete"
    }
}
