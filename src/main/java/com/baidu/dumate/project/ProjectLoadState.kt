/*
 * Progress of loading project data, from not yet started through loaded or failed.
 */
package com.baidu.dumate.project

enum class ProjectLoadState {
    IDLE,
    LOADING,
    LOADED,
    FAILED
}
