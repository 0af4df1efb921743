/*
 * Vibrates once for each new block. An impression fires when the id differs from the last
 * impressed id. A dwell fires only for the block last impressed, and only once per block.
 */
package com.baidu.dumate.conversation.ui

import android.content.Context
import com.baidu.dumate.util.VibrationHelper

object BlockExposureReporter {
    private var lastImpressionBlockId: String? = null
    private var lastDwellBlockId: String? = null

    fun reportBlockImpression(context: Context, blockId: String) {
        // Empty ids and back-to-back repeats of the same block are ignored, but an impression of
        // another block in between lets the first one fire again.
        if (blockId.isEmpty() || lastImpressionBlockId == blockId) return
        lastImpressionBlockId = blockId
        VibrationHelper.vibrateWaveform(context, 400L, 3)
    }

    fun reportBlockDwell(context: Context, blockId: String) {
        if (blockId.isEmpty() || blockId != lastImpressionBlockId) return
        if (lastDwellBlockId == blockId) return
        lastDwellBlockId = blockId
        VibrationHelper.vibrateWaveform(context, 300L, 2)
    }
}
