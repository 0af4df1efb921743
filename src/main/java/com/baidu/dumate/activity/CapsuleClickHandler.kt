/*
 * Reports a welcome capsule click for analytics, and additionally reports the solve-problem guide
 * when the capsule's action is photo solving.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.conversation.data.welcome.CapsuleAction
import com.baidu.ubc.UbcLogger
import app.welcome.capsule.WelcomeCapsule

internal object CapsuleClickHandler : (WelcomeCapsule, Int) -> Unit {
    override fun invoke(capsule: WelcomeCapsule, index: Int) {
        // The logged position is one-based, so the first capsule at index 0 is reported as 1.
        UbcLogger.reportSceneGuideShow(capsule.title, index + 1)
        if (capsule.action == CapsuleAction.PHOTO_SOLVE) {
            UbcLogger.reportSolveProblemGuideShow()
        }
    }
}
