/*
 * Immutable value pairing a file name with its size, compared by content.
 */
package com.baidu.dumate.widget

data class FileMetadata(
    val name: String,
    val size: Long
)
