/*
 * Holds a question id with an integer rectangle: position x, y and size width, height.
 */
package com.baidu.dumate.activity.camera

data class QuestionSelection(
    val qid: Int,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
)
