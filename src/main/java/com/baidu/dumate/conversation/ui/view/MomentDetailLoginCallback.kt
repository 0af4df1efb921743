/*
 * After login succeeds, opens the moment preview web page for the given card, built from its
 * cardId and achievementShow, unless the activity is finishing or destroyed.
 */
package com.baidu.dumate.conversation.ui.view

import androidx.appcompat.app.AppCompatActivity
import app.homepage.DaziCard
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.login.LoginCallback
import com.baidu.dumate.request.RequestUrls

class MomentDetailLoginCallback(
    private val activity: AppCompatActivity,
    private val card: DaziCard
) : LoginCallback() {
    override fun onLoginSuccess() {
        // This check stops a page from being opened once the activity is closing.
        if (activity.isFinishing || activity.isDestroyed) return
        DuMateWebActivity.WebPageLauncher.openWebPage(
            activity,
            RequestUrls.momentPreviewUrl(card.cardId, card.achievementShow),
            "",
            false
        )
    }
}
