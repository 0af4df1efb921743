package com.baidu.dumate.project

/**
 * Only id and title are required; the rest default to loaded and empty.
 */
internal data class ProjectSidebarItem(
    val id: String,
    val title: String,
    val description: String = "",
    val loadState: ProjectLoadState = ProjectLoadState.LOADED,
    val sessions: List<ProjectTask> = emptyList(),
    val jobs: List<ProjectTask> = emptyList()
)
