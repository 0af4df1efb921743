package com.baidu.dumate.project

/**
 * A project as the drawer lists it and as its detail loads (ProjectRequests.loadProjectDetail).
 * Only itemId and title are required; the rest default to loaded and empty.
 */
data class ProjectSnapshot(
    val itemId: String,
    val title: String,
    val description: String = "",
    val loadState: ProjectLoadState = ProjectLoadState.LOADED,
    val sessions: List<ProjectTask> = emptyList(),
    val jobs: List<ProjectTask> = emptyList()
)
