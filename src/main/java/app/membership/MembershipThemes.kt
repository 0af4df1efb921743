package app.membership

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.module.points.MembershipLevel

/**
 * Single source of truth for the 4-tier membership visual system.
 * Maps [MembershipLevel] to its corresponding [MembershipTheme].
 */
object MembershipThemes {

    /** All 4 themes, keyed by [MembershipLevel]. */
    val themesByLevel: Map<MembershipLevel, MembershipTheme> = mapOf(
        MembershipLevel.FREE to MembershipTheme(
            pointsBannerBgRes = R.drawable.bg_points_banner_free,
            membershipTextColor = Color.parseColor("#003061"),
            membershipDescColor = Color.parseColor("#80003061"),
            pointsTextColor = Color.parseColor("#495366"),
            pointsArrowRes = R.drawable.icon_points_free_arrow,
            dividerColor = Color.parseColor("#1A000000"),
        ),
        MembershipLevel.EXPERIENCE to MembershipTheme(
            pointsBannerBgRes = R.drawable.bg_points_banner_exp,
            membershipTextColor = Color.parseColor("#003061"),
            membershipDescColor = Color.parseColor("#80003061"),
            pointsTextColor = Color.parseColor("#495366"),
            pointsArrowRes = R.drawable.icon_points_pro_arrow,
            dividerColor = Color.parseColor("#1A000000"),
        ),
        MembershipLevel.PRO to MembershipTheme(
            pointsBannerBgRes = R.drawable.bg_points_banner_pro,
            membershipTextColor = Color.parseColor("#003061"),
            membershipDescColor = Color.parseColor("#80003061"),
            pointsTextColor = Color.parseColor("#495366"),
            pointsArrowRes = R.drawable.icon_points_pro_arrow,
            dividerColor = Color.parseColor("#1A000000"),
        ),
        MembershipLevel.MAX to MembershipTheme(
            pointsBannerBgRes = R.drawable.bg_points_banner_max,
            membershipTextColor = Color.parseColor("#F6F6F6"),
            membershipDescColor = Color.parseColor("#80F6F6F6"),
            pointsTextColor = Color.parseColor("#99FFFFFF"),
            pointsArrowRes = R.drawable.icon_points_max_arrow,
            dividerColor = Color.parseColor("#1AFFFFFF"),
        ),
    )

    /**
     * Applies the theme for the given [level] to the provided views.
     *
     * @param bannerView    the banner card to receive the background drawable
     * @param membershipTextView TextView for membership level name
     * @param pointsTextView     TextView for points
     * @param pointsArrowView    ImageView for points arrow
     * @param dividerView        View used as the divider
     */
    fun applyTo(
        level: MembershipLevel,
        bannerView: View?,
        membershipTextView: TextView?,
        pointsTextView: TextView?,
        pointsArrowView: ImageView?,
        dividerView: View?,
    ) {
        // themeFor never returns null: a level missing from themesByLevel gets the FREE theme, so
        // FREE must stay in the map or the !! throws.
        val theme = themeFor(level)
        // Every view is nullable and skipped when null, so a layout may pass only the views it
        // has; the rest keep their current look.
        bannerView?.setBackgroundResource(theme.pointsBannerBgRes)
        membershipTextView?.setTextColor(theme.membershipTextColor)
        pointsTextView?.setTextColor(theme.pointsTextColor)
        // EXPERIENCE and PRO share the same arrow drawable; only FREE and MAX have their own.
        pointsArrowView?.setImageResource(theme.pointsArrowRes)
        // setBackgroundColor replaces any background drawable on the divider. Divider colors carry
        // 0x1A alpha, about 10% opacity: black on the light banners, white on MAX.
        dividerView?.setBackgroundColor(theme.dividerColor)
    }

    /** Returns the theme for the given [level], or the free theme if no match. */
    fun themeFor(level: MembershipLevel): MembershipTheme =
        themesByLevel[level] ?: themesByLevel[MembershipLevel.FREE]!!
}
