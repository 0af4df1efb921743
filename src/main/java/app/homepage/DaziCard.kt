package app.homepage

import androidx.annotation.DrawableRes

/**
 * One moment card on the home screen. A non-zero coverRes (the local coffee card) takes priority
 * over coverUrl. Equality is by value, so a pinned card equals its copy from a new load.
 */
data class DaziCard(
    val cardId: String,
    val title: String,
    val badge: String,
    val coverUrl: String,
    val achievementShow: String,
    @DrawableRes val coverRes: Int = 0,
)
