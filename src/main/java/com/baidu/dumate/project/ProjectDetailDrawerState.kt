package com.baidu.dumate.project

/**
 * Behavior flags for the project detail drawer; it holds no logic itself.
 */
internal data class ProjectDetailDrawerState(
    val opensInPlace: Boolean,
    val closesOnTaskSelection: Boolean,
    val preservesDetailScrollPosition: Boolean
) {
    /** The drawer panel is usable on the page when it opens in place over it. */
    val isEnabled: Boolean get() = opensInPlace
}
