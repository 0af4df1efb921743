package com.baidu.dumate.activity.camera.guide

/**
 * A sample question of the tips guide: its card image, title and text, and the full page that is
 * solved when it is picked (by its stored objectId when it has one, else by fullImageUrl).
 */
data class RecognitionDemo(
    val imageUrl: String,
    val title: String,
    val content: String,
    val fullImageUrl: String = "",
    val objectId: String = "",
)
