/*
 * Membership tiers, each with a full and short label, a lowercase analytics type string and an
 * upgrade button title.
 */
package com.baidu.dumate.module.points

enum class MembershipLevel(val displayName: String, val shortName: String) {
    FREE("免费版", "免费版"),
    PRO("PRO 版", "PRO"),
    MAX("MAX 版", "MAX"),
    EXPERIENCE("体验版", "体验版");

    val ubcMemberType: String
        get() = when (this) {
            FREE -> "free"
            PRO -> "pro"
            MAX -> "max"
            EXPERIENCE -> "experience"
        }

    val upgradeButtonTitle: String
        get() = when (this) {
            // Free and trial tiers share the join label, while paid tiers get the renew label.
            FREE, EXPERIENCE -> "开通会员"
            PRO, MAX -> "续费"
        }
}
