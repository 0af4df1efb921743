/*
 * Builds the app's web and API URLs from the BCE base URL. Fixed paths such as moments and media
 * contest are computed once when the object initialises. The functions built on apiPath pick a
 * prefix by environment and resolve the base URL on each call. momentPreviewUrl URL-encodes its
 * query values, while coffeeUrl inserts its argument as is.
 */
package com.baidu.dumate.request

import java.net.URLEncoder

// 请求地址常量
object RequestUrls {

    /**
     * Every URL here shares this API type, so changing it moves all of them to another base.
     */
    private val type = Hosts.ApiType.BCE
    //动态接口
    private val MOMENTS_URL = Hosts.resolveBaseUrl(type) + "/dumate_mobile/moments"
    //媒体大赛接口
    private val MEDIA_CONTEST_URL = Hosts.resolveBaseUrl(type) + "/dumate_mobile/mediaContest"
    fun coffeeUrl(sa: String) = Hosts.resolveBaseUrl(type) + "/dumate_mobile/coffee?sa=$sa"

    /**
     * Evaluated when the object initialises, so these keep the base URL as it was then. The
     * getters below return the stored values, unlike the function-based URLs.
     */
    private val DIALOG_COMMAND_URL = coffeeUrl("dialog_command")
    private val COFFEE_TEAM_URL = coffeeUrl("pc_team_for_coffee")

    val momentsUrl get() = MOMENTS_URL
    val mediaContestUrl get() = MEDIA_CONTEST_URL

    val dialogCommandUrl get() = DIALOG_COMMAND_URL
    val coffeeTeamUrl get() = COFFEE_TEAM_URL

    /**
     * Example: "/chat" becomes "/dumate_mobile/chat" or "/ent_mobile/chat", depending on what
     * Hosts.pickByEnvironment selects.
     */
    fun apiPath(path: String): String {
        return Hosts.pickByEnvironment("/dumate_mobile$path", "/ent_mobile$path")
    }

    fun pointsConsumeUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/pointsConsume")

    fun boosterPlanUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/boosterPlan")

    fun capabilityUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/capability")

    fun connectorUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/connector")

    /** H5 对话页（ChatMode.WEBVIEW）。 */
    fun chatUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/chat")

    fun newUserPaymentPopupUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/newuserPaymentPopup")

    fun personalInfoUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/personalInfo")

    @JvmStatic
    fun privacyPolicyUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/privacyPolicy")

    @JvmStatic
    fun userAgreementUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/userAgreement")

    fun subscriptionManagementUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/subscriptionManagement")

    /**
     * The query string passes through apiPath unchanged and follows the prefix, as in
     * "/dumate_mobile/upgradeSubscription?plan=point_package".
     */
    fun pointPackageUpgradeUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/upgradeSubscription?plan=point_package")

    fun maxUpgradeUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/upgradeSubscription?plan=max")

    fun proUpgradeUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/upgradeSubscription?plan=pro")

    fun thirdPartySharingUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/thirdPartySharing")

    fun ticketUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/ticket")

    fun ticketListUrl(): String = Hosts.resolveBaseUrl(type) + apiPath("/ticketList")

    fun momentPreviewUrl(shareCode: String, achievementShow: String): String {
        val encodedShareCode = shareCode.urlEncode()
        val encodedAchievementShow = achievementShow.urlEncode()
        // This path keeps the dumate_mobile prefix in every environment, and source is always
        // homepage.
        return "${Hosts.resolveBaseUrl(type)}/dumate_mobile/momentPreview?shareCode=$encodedShareCode&source=homepage&path=$encodedAchievementShow"
    }
    private fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")
}
