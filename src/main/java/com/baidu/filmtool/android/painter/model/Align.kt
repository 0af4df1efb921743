/*
 * Alignment names that TzItemDoc parses from a document's wordAlignment text.
 */
package com.baidu.filmtool.android.painter.model

enum class Align {
    CENTER, LEFT, RIGHT, TOP, BOTTOM, JUSTIFIED
}
