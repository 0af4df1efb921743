/*
 * Scales a view equally on both axes to follow a seek bar, whether or not the user moved it.
 */
package com.baidu.filmtool.android.painter.mock

import android.view.View
import android.widget.SeekBar

class ScaleSeekListener(private val pad: View) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress 25 gives 1x, 50 gives 2x, and 0 shrinks the pad to nothing.
        val scale = (progress / 25f)
        pad.scaleY = scale
        pad.scaleX = scale
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // 可选逻辑
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // 可选逻辑
    }
}
