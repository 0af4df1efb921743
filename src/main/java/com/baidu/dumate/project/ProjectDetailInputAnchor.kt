/*
 * Declares a single-value enum, BOTTOM, for the project detail input.
 */
package com.baidu.dumate.project

enum class ProjectDetailInputAnchor {
    BOTTOM,
}
