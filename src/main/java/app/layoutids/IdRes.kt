package app.layoutids

import com.baidu.dumate.R

/**
 * View ids of the word-art demo layouts (LayoutIds.layoutMain and layoutPanel).
 */
object IdRes {
    val demo_scale_seek = R.id.demo_scale_seek
    val demo_input_edit = R.id.demo_input_edit
    val demo_input_submit = R.id.demo_input_submit
    val demo_cover = R.id.demo_cover
    val demo_drag_pad = R.id.demo_drag_pad
    val word_art_cover = R.id.word_art_cover
    val word_art_info = R.id.word_art_info
}
