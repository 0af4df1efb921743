/*
 * Returns a snapshot copy without any task whose sessionId matches; a null or empty id returns the
 * input snapshot itself.
 */
package com.baidu.dumate.project

object ProjectTaskFilter {
    fun removeTasksForSession(
        snapshot: ProjectDetailSnapshot,
        sessionId: String?
    ): ProjectDetailSnapshot {
        if (sessionId.isNullOrEmpty()) {
            return snapshot
        }

        return snapshot.copy(
            tasks = snapshot.tasks.filterNot { task -> task.sessionId == sessionId }
        )
    }
}
