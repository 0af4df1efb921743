package app.membership

import androidx.annotation.DrawableRes

/**
 * Holds all color/drawable assets for a specific membership level's points banner.
 */
data class MembershipTheme(
    @DrawableRes val pointsBannerBgRes: Int,
    val membershipTextColor: Int,
    val membershipDescColor: Int,
    val pointsTextColor: Int,
    @DrawableRes val pointsArrowRes: Int,
    val dividerColor: Int,
)
