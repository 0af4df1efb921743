/*
 * Stateless singleton callback that reports the cut-picture page display through the shared
 * UbcLogger instance.
 */
package com.baidu.dumate.activity

import com.baidu.ubc.UbcLogger

/** 上报剪切页展示 UBC → [UbcLogger.reportCutPictureDisplay]。 */
internal object ReportCutPictureAction : () -> Unit {
    override fun invoke() = UbcLogger.instance.reportCutPictureDisplay()
}
