package com.baidu.dumate.project

/**
 * Behavior flags for the project detail drawer; it holds no logic itself.
 */
internal data class ProjectDetailDrawerState(
    val opensInPlace: Boolean,
    val closesOnTaskSelection: Boolean,
    val preservesDetailScrollPosition: Boolean
)
