/*
 * Turns UI and conversation events into analytics records. Every public report or log method fills
 * a fresh JSONObject on the caller's thread, through buildJson or buildJsonWithRemoteFlag, and
 * hands it to reportAsync with a page, a type and a value. reportAsync queues the work on one
 * daemon thread. That thread merges common fields through UbcCommonParams.buildCommonExt, writes a
 * log line and calls UbcEventLogger.logEvent. Shared state is small: coldStartFlag marks the first
 * open_app event, and queryContexts links send_query to the later first_response and reply_end
 * events of the same traceId, so reportSendQuery must run first for those to carry its context.
 */
package com.baidu.ubc

import com.baidu.dumate.bean.UserInfoBean
import com.baidu.dumate.conversation.send.AskSource
import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONObject
import chat.ChatSceneStore
import androidx.camera.view.CameraController
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * As a Kotlin object this has a single instance, and its mutable state sits in an AtomicBoolean
 * and a ConcurrentHashMap. The hand-off to UbcEventLogger happens on sendExecutor, never on the
 * thread that calls a report method.
 */
object DumateUbcManager {
    /** The callers that reach this object as UbcLogger or DumateUbcManager.instance get the object itself. */
    @JvmStatic
    val instance: DumateUbcManager
        get() = this

    // 首次启动标志位
    private val coldStartFlag = AtomicBoolean(false)

    // 以 traceId 为 key 暂存发送 query 时的上下文，超过 200 条时整体清空
    private val queryContexts = ConcurrentHashMap<String, QueryContext>()

    // 单线程守护线程发送埋点
    private val sendExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ubc-send").apply { isDaemon = true }
    }

    /**
     * 构建高频提醒弹窗的 JSON
     * @param if_have_first_month_benefits 是否有首月权益（1-是，0-否）
     */
    private fun buildFirstMonthBenefitJson(if_have_first_month_benefits: Boolean): JSONObject {
        // The boolean goes out as 1 or 0, not as JSON true/false. buildJsonWithRemoteFlag appends
        // if_remote_control_mode after this pair, so a popup with benefits yields
        // if_have_first_month_benefits 1 plus the current remote flag.
        return buildJsonWithRemoteFlag("if_have_first_month_benefits" to (if (if_have_first_month_benefits) 1 else 0))
    }

    // 高频提醒弹窗展示上报
    fun reportHighQueryRemindPopup(ifHaveFirstMonthBenefits: Boolean) {
        // Shares its ext builder with reportHighQueryRemindButton, so the show and the click
        // events carry identical fields and differ only in the type and value strings.
        reportAsync(
            "main_page", "show", "high_query_remind_popup",buildFirstMonthBenefitJson(ifHaveFirstMonthBenefits))
    }

    // 高频提醒弹窗按钮点击
    fun reportHighQueryRemindButton(ifHaveFirstMonthBenefits: Boolean) {
        reportAsync(
            "main_page", "click", "high_query_remind_popup_button",buildFirstMonthBenefitJson(ifHaveFirstMonthBenefits))
    }

    // 获取 vip 礼包弹窗展现
    fun reportGetVipPopupShow(isNewUser: Boolean, isVipUser: Boolean) {
        // pickByVipState gives isNewUser priority: (true, true) yields newuser_getvip_popup,
        // (false, true) yields vipuser_getpack_popup and (false, false) yields
        // olduser_getvip_popup. No ext is given, so reportAsync's ext stays at its default null.
        reportAsync(
            "main_page",
            "show",
            pickByVipState(
                isNewUser, isVipUser,
                "newuser_getvip_popup",
                "olduser_getvip_popup",
                "vipuser_getpack_popup"
            )
        )
    }

    // 获取 vip 礼包弹窗领取
    fun reportGetVipPopupYes(isNewUser: Boolean, isVipUser: Boolean) {
        // Same selection order as the show event, with a _yes suffix on each of the three values,
        // so a VIP user who is also flagged as new is reported under the newuser value.
        reportAsync(
            "main_page",
            "click",
            pickByVipState(
                isNewUser, isVipUser,
                "newuser_getvip_popup_yes",
                "olduser_getvip_popup_yes",
                "vipuser_getpack_popup_yes"
            )
        )
    }

    // 获取 vip 礼包弹窗放弃
    fun reportGetVipPopupNo(isNewUser: Boolean, isVipUser: Boolean) {
        // The _no variant of the same three-way choice. Each of the three getvip methods repeats
        // its own string triple, so a rename has to be made in all three.
        reportAsync(
            "main_page",
            "click",
            pickByVipState(
                isNewUser, isVipUser,
                "newuser_getvip_popup_no",
                "olduser_getvip_popup_no",
                "vipuser_getpack_popup_no"
            )
        )
    }

    /**
     * vip 弹窗展现
     */
    fun reportVipPopupShow(isNewUser: Boolean, isVipUser: Boolean) {
        // The show method and the click method for this popup pass the identical value triple and
        // differ only in the type argument, so the value alone does not tell a display from a
        // click.
        reportAsync(
            "main_page",
            "show",
            pickByVipState(isNewUser, isVipUser, "newuser_vip_popup", "olduser_vip_popup", "vipuser_pack_popup"),
        )
    }

    /**
     * vip 弹窗点击
     */
    fun reportVipPopupClick(isNewUser: Boolean, isVipUser: Boolean) {
        reportAsync(
            "main_page",
            "click",
            pickByVipState(isNewUser, isVipUser, "newuser_vip_popup", "olduser_vip_popup", "vipuser_pack_popup"),
        )
    }

    /**
     * 隐私弹窗展示上报
     */
    fun reportPrivacyPopupDisplay() {
        // No ext is attached, so what is uploaded is only what UbcCommonParams.buildCommonExt
        // returns for a null ext.
        reportAsync(
            "privacy_page",
            "display",
            "privacy_popup",
        )
    }

    /**
     * 隐私弹窗按钮点击上报
     */
    fun reportPrivacyPopupButton(buttonName: String) {
        // buttonName is stored as given. An empty string is still sent as a key with an empty
        // value, because JSONObject.put drops only null values.
        reportAsync(
            "privacy_page",
            "click",
            "privacy_popup_button",
            buildJson("button_name" to buttonName),
        )
    }

    /**
     * 退出登录弹窗按钮点击上报
     */
    fun reportLogOutButton(buttonName: String) {
        // Unlike the privacy button above, this one goes through buildJsonWithRemoteFlag, so the
        // ext gains if_remote_control_mode, read from ChatSceneStore at call time.
        reportAsync(
            "personal_page",
            "click",
            "log_out_popup_button",
            buildJsonWithRemoteFlag("button_name" to buttonName),
        )
    }

    /**
     * 选择账号弹窗点击关闭上报
     */
    fun reportChooseAccountPopupClose() {
        reportAsync(
            "personal_page",
            "click",
            "choose_account_popup_close",
        )
    }

    /**
     * 选择账号弹窗显示上报
     */
    fun reportChooseAccountPopupShow() {
        reportAsync(
            "personal_page",
            "show",
            "choose_account_popup",
        )
    }

    /**
     * 选择当前账号上报
     */
    fun reportChooseAccount() {
        reportAsync(
            "personal_page",
            "click",
            "choose_account",
        )
    }

    /**
     * 退出弹窗显示上报
     */
    fun reportLogOutPopupShow() {
        // buildJsonWithRemoteFlag with no pairs still produces an object that holds just
        // if_remote_control_mode, so the ext here is never null.
        reportAsync(
            "personal_page",
            "show",
            "log_out_popup",
            buildJsonWithRemoteFlag(),
        )
    }

    /**
     * 选择其他账号上报
     */
    fun reportChangeAccount() {
        reportAsync(
            "personal_page",
            "click",
            "change_account",
        )
    }

    /**
     * 删除其他账号上报
     */
    fun reportDeleteOtherAccount() {
        reportAsync(
            "personal_page",
            "click",
            "delete_other_account",
        )
    }

    /**
     * 点击更改密码上报
     */
    fun reportChangePassword() {
        reportAsync(
            "account_information",
            "click",
            "change_password",
        )
    }

    /**
     * 会员续费 banner 展示上报
     */
    fun reportMemberRenewalBannerShow(remainMemberDays: Int?, memberType: String) {
        // buildMemberJson decides whether remaining_member_days appears. Null days leave only
        // member_type, while 0 is a real value and is sent as 0.
        reportAsync(
            "personal_page",
            "show",
            "member_renewal_banner",
            buildMemberJson(
                remainingMemberDays = remainMemberDays,
                memberType = memberType
            )
        )
    }

    // 会员续费 banner 点击上报
    fun reportMemberRenewalBannerClick(remainMemberDays: Int?, memberType: String) {
        // Carries the same two member fields as the show event above, so the click and the show
        // differ only in type.
        reportAsync(
            "personal_page",
            "click",
            "member_renewal_banner",
            buildMemberJson(
                remainingMemberDays = remainMemberDays,
                memberType = memberType
            )
        )
    }

    /**
     * 构建包含会员相关字段的 JSONObject
     */
    private fun buildMemberJson(remainingMemberDays: Int?, memberType: String): JSONObject {
        // Example: (null, "vip") gives only member_type "vip"; (12, "vip") gives both keys, with
        // remaining_member_days 12.
        return if (remainingMemberDays == null) {
            buildJson("member_type" to memberType)
        } else {
            buildJson(
                "member_type" to memberType,
                "remaining_member_days" to remainingMemberDays
            )
        }
    }

    /**
     * 账号信息页展示上报
     */
    fun reportAccountInfoDisplay() {
        // Page display events pass an empty value string; page and type alone identify them.
        reportAsync("account_information", "display", "")
    }

    /**
     * 密码点击上报
     */
    fun reportPasswordClick(vararg pairs: Pair<String, Any>) {
        // The vararg pairs are spread straight into buildJson in the given order. A repeated key
        // keeps its last value, since JSONObject.put replaces an existing mapping.
        reportAsync(
            "main_page",
            "click",
            "password",
            buildJson(*pairs)
        )
    }

    /**
     * 点击保存新密码
     */
    fun reportSaveNewPassword() {
        reportAsync(
            "account_information",
            "click",
            "save_new_password",
        )
    }

    /**
     * 更改密码弹窗展示上报
     */
    fun reportChangePasswordPopup() {
        reportAsync(
            "account_information",
            "show",
            "change_password_popup",
        )
    }

    /**
     * 账号信息登录弹窗展示上报
     */
    fun reportAccountLoginPopupShow() {
        reportAsync("login_page", "show", "account_information_login_popup")
    }

    /**
     * Click counterpart of reportAccountLoginPopupShow, sent without ext.
     */
    fun reportAccountLoginButton() {
        reportAsync("login_page", "click", "account_information_login_button")
    }

    /**
     * 复杂任务引导下载 PC 弹窗展示上报
     */
    fun reportComplexTaskDownloadShow(sessionId: String, traceId: String) {
        // buildSessionTraceJson adds if_remote_control_mode after session_id and trace_id, so this
        // show event and the button click below share the same three keys.
        reportAsync(
            "main_page", "show", "complex_task_guidance_download_pc_popup",
            buildSessionTraceJson(sessionId, traceId)
        )
    }

    /**
     * 复杂任务引导下载 PC 弹窗按钮点击上报
     */
    fun reportComplexTaskDownloadClick(sessionId: String, traceId: String) {
        reportAsync(
            "main_page",
            "click",
            "complex_task_guidance_download_pc_popup_button",
            buildSessionTraceJson(sessionId, traceId)
        )
    }

    /**
     * 登录方式切换上报
     */
    fun reportLoginPageChange() {
        reportAsync("login_page", "click", "login_page_change")
    }

    /**
     * 登录页关闭上报
     */
    fun reportLoginPageClose() {
        reportAsync("login_page", "click", "login_page_close")
    }

    /**
     * 登录页勾选协议上报
     */
    fun reportCheckAgreement() {
        reportAsync("login_page", "click", "check_agreement")
    }

    /**
     * 企业用户登录上报
     */
    fun reportEnterpriseUserLogin() {
        reportAsync("login_page", "click", "enterprise_user_login")
    }

    /**
     * 企业域名登录弹窗_进行下一步点击上报
     */
    fun reportEnterpriseDomainNextStep() {
        reportAsync("login_page", "click", "enterprise_domain_name_input_popup_next_step")
    }

    /**
     * 企业域名登录弹窗展现上报
     */
    fun reportEnterpriseDomainPopupShow() {
        reportAsync("login_page", "show", "enterprise_domain_name_input_popup")
    }

    /**
     * 登录页弹窗协议弹窗按钮上报
     *
     * @param buttonName : 按钮id
     */
    fun reportAgreementPopupButton(buttonName: String) {
        reportAsync(
            "login_page", "click", "agreement_popup_button",
            buildJson("button_name" to buttonName)
        )
    }

    /**
     * 登录页弹窗协议弹窗展示上报
     */
    fun reportAgreementPopupShow() {
        reportAsync("login_page", "show", "agreement_popup")
    }

    /**
     * 登录页登录失败上报
     */
    fun reportLoginFail(vararg pairs: Pair<String, Any>) {
        // There are no fixed keys here: the ext is exactly the caller's pairs, so a call without
        // pairs sends an empty JSONObject rather than null.
        reportAsync("login_page", "click", "login_fail", buildJson(*pairs))
    }

    /**
     * 登录页登录成功上报
     */
    fun reportLoginSuccess(vararg pairs: Pair<String, Any>) {
        // The fixed pair sa=other comes first and the caller's pairs after it, so a caller passing
        // "sa" to "x" replaces it, because a later put on the same key wins.
        reportAsync("login_page", "click", "login_success", buildJson("sa" to "other", *pairs))
    }

    /**
     * 登录页登录按钮点击上报
     * @param buttonName : 按钮id
     */
    fun reportLoginButtonClick(buttonName: String, vararg extra: Pair<String, Any>) {
        // button_name and sa are written before extra, so extras can override either one. For
        // example, the extra pair "button_name" to "b" sends button_name b whatever buttonName
        // was.
        reportAsync(
            "login_page", "click", "login_button",
            buildJson("button_name" to buttonName, "sa" to "other", *extra)
        )
    }

    /**
     * 登录页展示上报
     * @param if_get_phonenum : 是否获取手机号
     */
    fun reportLoginPhoneNumDisplay(if_get_phonenum: Int, vararg extra: Pair<String, Any>) {
        // if_get_phonenum is the caller's Int passed through unchanged, not a converted Boolean,
        // so any value the caller uses is sent as is.
        reportAsync(
            "login_page",
            "display",
            "",
            buildJson(
                "if_get_phonenum" to if_get_phonenum,
                "sa" to "other",
                *extra
            )
        )
    }

    /** 复制桌面端下载链接上报 */
    fun reportCopyDesktopDownloadLink() {
        reportAsync("device_management_page", "click", "copy_desktop_side_download_link")
    }

    /** 设备管理页曝光上报 */
    fun reportDeviceManagementDisplay() {
        reportAsync("device_management_page", "display", "")
    }

    /** 确认删除其他账号点击上报 */
    fun reportConfirmDeleteOtherAccount() {
        reportAsync("personal_page", "click", "confirm_delete_other_account")
    }

    /** 个人页曝光上报 */
    fun reportPersonalPageDisplay() {
        reportAsync("personal_page", "display", "")
    }

    /** 个人页剩余积分点击上报 */
    fun reportPersonalLeftPoints() {
        reportAsync("personal_page", "click", "personal_left_points")
    }

    /** 个人页升级按钮点击上报 */
    fun reportPersonalUpgrade(buttonName: String) {
        reportAsync("personal_page", "click", "upgrade", buildJson("button_name" to buttonName))
    }

    /** 个人页充值计划 banner 点击上报 */
    fun reportPersonalRechargePlanBannerClick() {
        reportAsync("personal_page", "click", "recharge_plan_banner")
    }

    /** 个人页充值计划 banner 展示上报 */
    fun reportPersonalRechargePlanBannerShow() {
        reportAsync("personal_page", "show", "recharge_plan_banner")
    }

    /** 个人页自媒体计划点击上报 */
    fun reportSelfieWemediaPlanClick() {
        reportAsync("personal_page", "click", "selfie_page_wemedia_plan")
    }

    /** 个人页自媒体计划展示上报 */
    fun reportSelfieWemediaPlanShow() {
        reportAsync("personal_page", "show", "selfie_page_wemedia_plan")
    }

    /** 开屏页曝光上报 */
    fun reportKaipingPageDisplay() {
        reportAsync("kaiping_page", "display", "")
    }

    /** 工程详情曝光上报 */
    fun reportProjectDetailDisplay() {
        reportAsync("project_detail", "display", "")
    }

    /** 工程详情-操作弹窗按钮点击上报 */
    fun reportProjectOperationPopupButtonClick(buttonName: String) {
        reportAsync(
            "project_detail", "click", "project_operation_popup_button",
            buildJson("button_name" to buttonName)
        )
    }

    /** 工程详情-操作弹窗按钮展示上报 */
    fun reportProjectOperationPopupButtonShow(buttonName: String) {
        reportAsync(
            "project_detail", "show", "project_operation_popup_button",
            buildJson("button_name" to buttonName)
        )
    }

    /** 工程详情-操作弹窗展示上报 */
    fun reportProjectOperationPopupShow() {
        reportAsync("project_detail", "show", "project_operation_popup")
    }

    /** 新增工程按钮点击上报 */
    fun reportListCreateProjectClick() {
        reportAsync("main_page", "click", "list_create_project_button")
    }

    /** 新增工程按钮显示上报 */
    fun reportListCreateProjectShow() {
        reportAsync("main_page", "show", "list_create_project_button")
    }

    /**
     * 分享至弹窗展示上报
     */
    fun reportShareToPopupShow(workId: String, workType: String) {
        // work_id and work_type come before the remote flag. reportShareToPopupClick reports under
        // the same show and share_to_popup pair, with button_name in addition.
        reportAsync("main_page", "show", "share_to_popup", buildJsonWithRemoteFlag(
            "work_id" to workId,
            "work_type" to workType
        ))
    }

    /**
     * 分享渠道按钮点击上报
     */
    fun reportShareChannelButton(buttonName: String) {
        // Sends only button_name and the remote flag. reportShareChannel sends the same page, type
        // and value with area, work_id and work_type as well.
        reportAsync(
            "main_page", "click", "share_channel", buildJsonWithRemoteFlag(
                "button_name" to buttonName
            )
        )
    }

    /**
     * 分享渠道按钮点击上报
     */
    fun reportShareChannel(area: String, workId: String, workType: String, buttonName: String = "") {
        // buttonName defaults to "", which is still sent as an empty button_name key.
        // logShareItemClick and logPcEditClick both reach this method; logPcEditClick passes an
        // empty area and the button name edit_to_pc.
        reportAsync(
            "main_page", "click", "share_channel", buildJsonWithRemoteFlag(
                "area" to area,
                "work_id" to workId,
                "work_type" to workType,
                "button_name" to buttonName
            )
        )
    }

    /**
     * 分享弹窗-下载文件按钮点击上报
     */
    fun reportSharePopupDownloadWork(workId: String, workType: String) {
        reportAsync(
            "main_page", "click", "share_popup_download_work", buildJsonWithRemoteFlag(
                "work_id" to workId,
                "work_type" to workType
            )
        )
    }

    /**
     * 分享列表-选择“下载文件”按钮点击上报
     */
    fun reportShareDownloadFile() {
        // The three share-list reports share the value share_list_button and differ only in a
        // fixed button_name, here download_file. None of them carries the remote flag.
        reportAsync("main_page", "click", "share_list_button", buildJson("button_name" to "download_file"))
    }

    /**
     * 分享列表-选择“另存为图片”按钮点击上报
     */
    fun reportSaveAsPhoto() {
        reportAsync("main_page", "click", "share_list_button", buildJson("button_name" to "save_as_photo"))
    }

    /**
     * 分享列表-选择“分享为网页”按钮点击上报
     */
    fun reportShareAsWebsite() {
        reportAsync("main_page", "click", "share_list_button", buildJson("button_name" to "share_as_website"))
    }

    /**
     * 开屏协议展示上报
     */
    fun reportKaipingAgreementShow() {
        reportAsync("kaiping_page", "show", "kaiping_agreement")
    }

    /**
     * 开屏协议按钮点击上报
     * @param buttonName ：按钮名称
     */
    fun reportKaipingAgreementButton(buttonName: String) {
        reportAsync(
            "kaiping_page",
            "click",
            "kaiping_agreement_button",
            buildJson("button_name" to buttonName)
        )
    }

    /**
     * 同意前开屏协议展示上报（同步发送标记）
     */
    fun reportKaipingAgreementBeforeAgreeShow() {
        // Passing isSync by name skips the ext parameter, which stays null.
        reportAsync(
            "kaiping_page",
            "show",
            "kaiping_agreement_before_agree",
            isSync = true
        )
    }

    /**
     * 同意前开屏协议按钮点击上报（同步发送标记）
     * @param buttonName ：按钮名称
     */
    fun reportKaipingAgreementBeforeAgree(buttonName: String) {
        // The positional ext comes first, then the named isSync. The ordinary kaiping button
        // report above sends the same button_name shape without the flag.
        reportAsync(
            "kaiping_page",
            "click",
            "kaiping_agreement_button_before_agree",
            buildJson("button_name" to buttonName),
            isSync = true
        )
    }

    /**
     * 分享至弹窗展示上报（带按钮名称）
     */
    fun reportShareToPopupClick(buttonName: String, workId: String, workType: String) {
        reportAsync(
            "main_page", "show", "share_to_popup",
            buildJsonWithRemoteFlag(
                "button_name" to buttonName,
                "work_id" to workId,
                "work_type" to workType,
            )
        )
    }

    /**
     * 定位授权引导弹窗点击上报
     */
    fun reportLocationAuthButton(buttonName: String) {
        reportAsync(
            "main_page", "click", "dumate_location_authorization_popup_button",
            buildJson("button_name" to buttonName)
        )
    }

    /**
     * 定位授权引导弹窗展示上报
     */
    fun reportLocationAuthPopupShow() {
        reportAsync("main_page", "show", "dumate_location_authorization_popup")
    }

    /**
     * 系统定位授权弹窗点击上报
     */
    fun reportSystemLocationButton(buttonName: String) {
        reportAsync(
            "main_page", "click", "system_location_authorization_popup_button",
            buildJson("button_name" to buttonName)
        )
    }

    /**
     * 系统定位授权展示上报
     */
    fun reportSystemLocationPopupShow() {
        reportAsync("main_page", "show", "system_location_authorization_popup")
    }

    /**
     * 点击解决问题引导入口上报
     */
    fun reportSolveProblemGuideClick() {
        reportAsync("main_page", "click", "solve_problem_guide")
    }

    /**
     * 解决问题引导入口展示上报
     */
    fun reportSolveProblemGuideShow() {
        reportAsync("main_page", "show", "solve_problem_guide")
    }

    /**
     * 签到banner关闭上报
     */
    fun reportSigninBannerClose() {
        reportAsync("main_page", "click", "signin_banner_close")
    }

    /**
     * 签到banner点击上报
     */
    fun reportGoSigninBanner() {
        reportAsync("main_page", "click", "go_signin_banner")
    }

    /**
     * 签到banner展示上报
     */
    fun reportSigninBannerShow() {
        reportAsync("main_page", "show", "signin_banner")
    }

    /**
     * 活动中心banner关闭点击上报
     */
    fun reportActivityBannerClose() {
        reportAsync("main_page", "click", "sidebar_activity_center_banner_close")
    }

    /**
     * 活动中心banner查看详情点击上报
     */
    fun reportActivityBannerGoSee() {
        reportAsync("main_page", "click", "sidebar_activity_center_banner_go_see")
    }

    /**
     * 活动中心banner展示上报
     */
    fun reportActivityBannerShow() {
        reportAsync("main_page", "show", "sidebar_activity_center_banner")
    }

    /**
     * 积分状态栏/积分不足弹窗按钮点击上报
     *
     * @param source : 资源池类型
     * @param pointsRemain : 资源池当前积分数
     * @param buttonName : 按钮名称
     */
    fun reportPointsButton(point_status: String?, source: String?, pointsRemain: Long?, buttonName: String?) {
        // The value is chosen from point_status: "points_exhausted" and "points_low" map to their
        // status-bar buttons, and anything else, null included, maps to
        // point_insufficient_popup_subscribe_upgrade.
        reportAsync(
            "main_page",
            "click",
            when (point_status) {
                "points_exhausted" -> "points_exhausted_status_bar_button"
                "points_low" -> "points_low_status_bar_button"
                else -> "point_insufficient_popup_subscribe_upgrade"
            },
            buildPointsJson(
                point_status,
                source,
                pointsRemain,
                null,
                buttonName
            )
        )
    }

    /**
     * 积分状态栏/积分不足弹窗展示上报
     *
     * @param source : 资源池类型
     * @param pointsRemain : 剩余积分
     * @param ifAutopay : 是否用余额抵扣开通
     */
    fun reportPointsShow(point_status: String?, source: String?, pointsRemain: Long?, ifAutopay: Boolean?) {
        // Same three-way choice as reportPointsButton, without the _button suffix. For example, a
        // null point_status reports the value point_insufficient_popup.
        reportAsync(
            "main_page",
            "show",
            when (point_status) {
                "points_exhausted" -> "points_exhausted_status_bar"
                "points_low" -> "points_low_status_bar"
                else -> "point_insufficient_popup"
            },
            buildPointsJson(
                point_status,
                source,
                pointsRemain,
                ifAutopay,
                null
            ),
        )
    }

    /**
     * 积分不足状态栏关闭按钮点击上报
     *
     * @param source : 资源池类型
     * @param pointsRemain : 剩余积分
     */
    fun reportPointsLowClose(source: String?, pointsRemain: Long?) {
        reportAsync(
            "main_page",
            "click",
            "points_low_status_bar_close",
            buildPointsJson("points_low", source, pointsRemain, null, null)
        )
    }

    /**
     * 积分相关埋点的扩展字段，当前不携带任何字段，因此返回 null
     * @return JSONObject
     */
    private fun buildPointsJson(
        point_status: String?,
        source: String?,
        pointsRemain: Long?,
        ifAutopay: Boolean?,
        buttonName: String?
    ): JSONObject? {

        val ext = JSONObject()

        return if (ext.length() == 0) null else ext
    }

    /** 裁剪页面展现上报 */
    fun reportCutPictureDisplay() {
        reportAsync("cut_picture", "display", "")
    }

    /**
     * 是否呼起裁剪页上报
     * @param if_invoke_cut
     * @param photoSource
     */
    fun reportInvokeCut(if_invoke_cut: Boolean, photoSource: String) {
        // if_invoke_cut goes out as 1 or 0 and photo_source as given. None of the take_photo_page
        // events in this object adds the remote flag.
        reportAsync(
            "take_photo_page", "click", "if_invoke_cut",
            buildJson(
                "if_invoke_cut" to (if (if_invoke_cut) 1 else 0),
                "photo_source" to photoSource
            )
        )
    }

    /** 拍照页查看示例点击上报 */
    fun reportCheckExample(upperEntrance: String) {
        reportAsync(
            "take_photo_page", "click", "check_example",
            buildJson("upper_entrance" to upperEntrance)
        )
    }

    /** 拍照页 tab 点击上报 */
    fun reportTakePhotoPageTab(upperEntrance: String, pageType: String, buttonName: String) {
        reportAsync(
            "take_photo_page", "click", "take_photo_page_tab",
            buildJson(
                "upper_entrance" to upperEntrance,
                "page_type" to pageType,
                "button_name" to buttonName
            )
        )
    }

    /**
     * Exposure of the remote-control button. buildJsonWithRemoteFlag with no pairs makes
     * if_remote_control_mode the only ext key.
     */
    fun reportRemoteControlButtonShow() {
        reportAsync(
            "main_page", "show", "remote_control_button",
            buildJsonWithRemoteFlag()
        )
    }

    /**
     * Click counterpart with the value remote_control_button_click, carrying the same single-key
     * ext.
     */
    fun reportRemoteControlButtonClick() {
        reportAsync(
            "main_page", "click", "remote_control_button_click",
            buildJsonWithRemoteFlag()
        )
    }

    /**
     * link_status is written before the remote flag, so the ext always holds both keys,
     * link_status first.
     */
    fun reportLinkRemoteControlPopup(linkStatus: String) {
        reportAsync(
            "main_page", "show", "link_remote_control_popup",
            buildJsonWithRemoteFlag(
                "link_status" to linkStatus
            )
        )
    }

    /**
     * Button click on the same popup. It adds button_name after link_status and before the remote
     * flag.
     */
    fun reportLinkRemoteControlButton(linkStatus: String, buttonName: String) {
        reportAsync(
            "main_page", "click", "link_remote_control_popup_button",
            buildJsonWithRemoteFlag(
                "link_status" to linkStatus,
                "button_name" to buttonName
            )
        )
    }

    /**
     * Confirm click on the crop page, sent without ext.
     */
    fun reportCutPictureConfirm() {
        reportAsync("cut_picture", "click", "confirm")
    }

    /**
     * Retake click on the crop page, sent without ext.
     */
    fun reportRetakePhotoClick() {
        reportAsync("cut_picture", "click", "retake_photo")
    }

    /** 拍照页关闭点击上报；相机尚未建好（controller 为空）时照报 */
    fun reportCloseCamera(@Suppress("UNUSED_PARAMETER") controller: CameraController?) {
        reportAsync("take_photo_page", "click", "close")
    }

    /**
     * Not-choose click on the crop page, sent without ext. None of the cut_picture events in this
     * object carries an ext.
     */
    fun reportNotChooseClick() {
        reportAsync("cut_picture", "click", "not_choose")
    }

    /** 发送照片上报	 */
    fun reportSendPicture(problemType: String) {
        reportAsync(
            "take_photo_page", "click", "send_picture",
            buildJson("problem_type" to problemType)
        )
    }

    /** 拍照页展示上报	 */
    fun reportTakePhotoPageDisplay(upperEntrance: String, pageType: String) {
        reportAsync(
            "take_photo_page", "display", "",
            buildJson(
                "upper_entrance" to upperEntrance,
                "page_type" to pageType
            )
        )
    }

    /** 创建定时任务页展示上报 */
    fun reportCreateTimingTaskPageDisplay(jobId: String, upperEntrance: String) {
        reportAsync(
            "create_timing_task_page", "display", "",
            buildJson(
                "job_id" to jobId,
                "upper_entrance" to upperEntrance
            )
        )
    }

    /** 立即执行上报 */
    fun reportCreateTimingTaskImmediately(jobId: String, upperEntrance: String, runWayLocal: Boolean) {
        // run_way is derived from the flag: true sends "local" and false sends "cloud". job_id and
        // upper_entrance pass through unchanged.
        reportAsync(
            "create_timing_task_page", "click", "create_timing_task_immediately",
            buildJson(
                "job_id" to jobId,
                "upper_entrance" to upperEntrance,
                "run_way" to if (runWayLocal) "local" else "cloud"
            )
        )
    }

    /** 定时页显示上报 */
    fun reportTimingPageDisplay(jobId: String = "") {
        // jobId defaults to "", which still puts a job_id key with an empty string, so this ext is
        // never empty.
        reportAsync("timing_page", "display", "", buildJson("job_id" to jobId))
    }

    /** 定时页定时任务卡片按钮点击上报 */
    fun reportTimingTaskCardButton(jobId: String, buttonName: String, sessionId: String) {
        reportAsync(
            "timing_page", "click", "timing_task_card_button",
            buildJson(
                "session_id" to sessionId,
                "job_id" to jobId,
                "button_name" to buttonName
            )
        )
    }

    /** 定时页定时任务卡片点击上报 */
    fun reportTimingTaskCard(jobId: String, sessionId: String) {
        reportAsync(
            "timing_page", "click", "timing_task_card",
            buildJson(
                "session_id" to sessionId,
                "job_id" to jobId
            )
        )
    }

    /** 定时页定时任务开关点击上报 */
    fun reportTimingTaskSwitch(jobId: String, clickPurpose: String) {
        reportAsync(
            "timing_page", "click", "timing_task_switch",
            buildJson(
                "job_id" to jobId,
                "click_purpose" to clickPurpose
            )
        )
    }

    /** 定时任务记录界面显示上报 */
    fun reportTimingTaskRecordPageDisplay(jobId: String) {
        reportAsync("timing_task_execution_record_page", "display", "", buildJson("job_id" to jobId))
    }

    /** 定时任务执行记录点击上报 */
    fun reportExecutionRecordClick(jobId: String, sessionId: String, recordId: String) {
        reportAsync(
            "timing_task_execution_record_page", "click", "execution_record",
            buildJson(
                "session_id" to sessionId,
                "job_id" to jobId,
                "record_id" to recordId,
            )
        )
    }

    /** 定时任务执行记录按钮点击上报 */
    fun reportTimingTaskRecordButton(jobId: String, buttonName: String) {
        reportAsync(
            "timing_task_execution_record_page", "click", "timing_task_execution_record_button",
            buildJson(
                "job_id" to jobId,
                "button_name" to buttonName,
            )
        )
    }

    /** 定时任务功能按钮点击上报 */
    fun reportTimingTaskExecutionFunction(jobId: String, buttonName: String, sessionId: String) {
        reportAsync(
            "timing_task_execution_record_page", "click", "timing_task_execution_function",
            buildJson(
                "session_id" to sessionId,
                "job_id" to jobId,
                "button_name" to buttonName
            )
        )
    }

    /** 定时任务停止弹窗按钮点击上报 */
    fun reportTimingTaskStopButton(jobId: String, buttonName: String, upperEntrance: String, sessionId: String) {
        reportAsync(
            "timing_task_execution_record_page", "click", "timing_task_stop_popup_button",
            buildJson(
                "session_id" to sessionId,
                "job_id" to jobId,
                "button_name" to buttonName,
                "upper_entrance" to upperEntrance
            )
        )
    }

    /** 定时任务停止弹窗显示上报 */
    fun reportTimingTaskStopPopup(jobId: String, upperEntrance: String, sessionId: String) {
        reportAsync(
            "timing_task_execution_record_page", "show", "timing_task_stop_popup",
            buildJson(
                "session_id" to sessionId,
                "job_id" to jobId,
                "upper_entrance" to upperEntrance
            )
        )
    }

    /** 主页跳转执行记录点击上报 */
    fun reportExecutionRecordMainClick(jobId: String, sessionId: String, recordId: String) {
        // Uses the same value, execution_record, as the record-page click, and is told apart from
        // it by the page main_page. This one also carries the remote flag.
        reportAsync(
            "main_page", "click", "execution_record",
            buildJsonWithRemoteFlag(
                "session_id" to sessionId,
                "job_id" to jobId,
                "record_id" to recordId,
            )
        )
    }

    /** 首页对话框 MateCard 通用上报 */
    private fun reportMainDialogMateCard(eventType: String, addtionalId: String?, rank: Int) {
        // Shared by the show and click wrappers below. eventType becomes the type argument,
        // card_id and rank come first and the remote flag comes last. A null addtionalId would
        // make JSONObject.put drop card_id, but both wrappers pass a non-null String.
        reportAsync(
            "main_page", eventType, "main_dialog_mate_card",
            buildJsonWithRemoteFlag(
                "card_id" to addtionalId,
                "rank" to rank,
            )
        )
    }

    /**
     * 首页对话框 MateCard 曝光上报
     */
    fun reportMainDialogMateCardShow(cardId: String, rank: Int) {
        this.reportMainDialogMateCard("show", cardId, rank)
    }

    /** 首页对话框 MateCard 点击上报 */
    fun reportMainDialogMateCardClick(cardId: String, rank: Int) {
        this.reportMainDialogMateCard("click", cardId, rank)
    }

    /**
     * 推送开始上报
     * @param pushStatus 推送状态
     */
    fun reportPushStart(pushStatus: String, lastStatus: String) {
        // push_status and last_status are both sent as given, so the event holds the new status
        // and the previous one side by side.
        this.reportAsync(
            "main_page",
            "click",
            "push_start",
            buildJson("push_status" to pushStatus, "last_status" to lastStatus)
        )
    }

    /**
     * 对话框 skill 选项被点击的时候上报
     */
    fun reportDialogSkill(pageSecType: String) {
        // page_sec_type comes before the remote flag. The same key also goes out with send_query
        // and with the main page display report.
        this.reportAsync(
            "main_page",
            "click",
            "dialog_skill",
            buildJsonWithRemoteFlag(
                "page_sec_type" to pageSecType
            )
        )
    }

    /**
     * 点击模式选择的时候上报
     */
    fun reportModeChooseClick() {
        // The mode-choose entry, popup and list-option reports all add the remote flag. Only the
        // list option adds a field, choose_mode, before it.
        this.reportAsync("main_page", "click", "mode_choose", buildJsonWithRemoteFlag())
    }

    /** 模式选择入口展示上报 */
    fun reportModeChooseShow() {
        this.reportAsync("main_page", "show", "mode_choose", buildJsonWithRemoteFlag())
    }

    /** 选择模式弹框展示上报	 */
    fun reportModeChoosePopupShow() {
        this.reportAsync("main_page", "show", "mode_choose_popup", buildJsonWithRemoteFlag())
    }

    /**
     * 选择模式选项上报
     *
     * @param chooseMode
     */
    fun reportModeChooseListMode(chooseMode: String) {
        // choose_mode is always present here, unlike reportSendQuery, which adds it only when it
        // is non-empty.
        this.reportAsync(
            "main_page",
            "click",
            "mode_choose_list_mode",
            buildJsonWithRemoteFlag("choose_mode" to chooseMode)
        )
    }

    /**
     * 点击更多上报
     */
    fun reportMoreButtonClick() {
        this.reportAsync("main_page", "click", "more_button", buildJsonWithRemoteFlag())
    }

    /**
     * 更多按钮展示上报
     */
    fun reportMoreButtonShow() {
        this.reportAsync("main_page", "show", "more_button", buildJsonWithRemoteFlag())
    }

    /**
     * 发送query上报
     */
    fun reportSendQuery(
        pageSecType: String,
        skillList: List<String>,
        suitList: List<String>,
        suitCodeList: List<String>,
        isFirstQuery: Boolean,
        query: String,
        traceId: String,
        sessionId: String,
        isRemoteControl: Boolean,
        chooseMode: String
    ) {
        // An empty traceId skips the cache, so reportFirstResponse and reportReplyEnd later find
        // no context for it and report if_first_query 0 and empty suit fields.
        if (traceId.isNotEmpty()) {
            // The cap is kept by wiping the whole map, not by evicting one entry. With 200 entries
            // stored, the next send clears all 200 and then stores its own, leaving 1. A reply
            // that ends after such a wipe falls back to the same defaults as an unknown traceId.
            if (queryContexts.size >= 200) queryContexts.clear()
            // A repeated traceId replaces the earlier context. The list objects are held as passed
            // in and read later, possibly on another thread, when first_response and reply_end are
            // reported.
            queryContexts[traceId] = QueryContext(isFirstQuery, suitList, suitCodeList)
        }

        // Lists are flattened with commas and booleans become 1 or 0. For example, skillList
        // ["a","b"] gives auto_add_skill "a,b", and an empty list gives "". This uses buildJson,
        // so if_remote_control_mode comes from the isRemoteControl argument, not from
        // ChatSceneStore.
        val params = buildJson(
            "page_sec_type" to pageSecType,
            "auto_add_skill" to skillList.joinToString(","),
            "suit" to suitList.joinToString(","),
            "suit_code" to suitCodeList.joinToString(","),
            "if_first_query" to (if (isFirstQuery) 1 else 0),
            "query" to query,
            "trace_id" to traceId,
            "session_id" to sessionId,
            "if_remote_control_mode" to (if (isRemoteControl) 1 else 0)
        )
        // choose_mode is put before reportAsync is called. Once the object is queued, the send
        // thread reads it, and a later put would race with that read.
        if (chooseMode.isNotEmpty()) {
            params.put("choose_mode", chooseMode)
        }

        this.reportAsync("main_page", "click", "send_query", params)
    }

    /**
     * 发起提问请求上报
     */
    fun reportQuestionRequest(
        sessionId: String,
        traceId: String,
        askSource: AskSource,
        requestSource: String,
        isRemoteControl: Boolean
    ) {
        // ask_source is the wire string of askSource.type. The optional fields below are added
        // only when present, so a missing key means the source had no such value.
        val params = buildJson(
            "session_id" to sessionId,
            "trace_id" to traceId,
            "ask_source" to askSource.type.wire,
            "request_source" to requestSource,
            "if_remote_control_mode" to (if (isRemoteControl) 1 else 0)
        )
        val passiveAskType = askSource.passiveType
        // passive_ask_type appears only for a non-null passiveType. A null one leaves the key out
        // instead of sending an empty string.
        if (passiveAskType != null) {
            params.put("passive_ask_type", passiveAskType.wire)
        }
        val undertakeScene = askSource.undertakeScene
        // undertake_scene is skipped when it is null or empty, so "" and null are reported the
        // same way.
        if (!undertakeScene.isNullOrEmpty()) {
            params.put("undertake_scene", undertakeScene)
        }
        this.reportAsync("main_page", "click", "question_request", params)
    }

    /**
     * 首 token 响应上报
     */
    fun reportFirstResponse(
        traceId: String,
        sessionId: String,
        cost: Long,
        isRemoteControl: Boolean
    ) {
        // 只读取上下文（不删除），首字上报本身不依赖 suit
        val ifFirstQuery = if (traceId.isNotEmpty()) queryContexts[traceId]?.ifFirstQuery == true else false
        // ifFirstQuery is 1 only when reportSendQuery stored a context for this non-empty traceId
        // with isFirstQuery true. A missing or wiped context gives 0. cost is passed through as a
        // Long.
        this.reportAsync(
            "main_page",
            "click",
            "first_response",
            buildJson(
                "trace_id" to traceId,
                "session_id" to sessionId,
                "prompt_first_response_cost" to cost,
                "if_first_query" to (if (ifFirstQuery) 1 else 0),
                "if_remote_control_mode" to (if (isRemoteControl) 1 else 0)
            )
        )
    }

    /**
     * 回复结束上报
     */
    fun reportReplyEnd(
        replyResult: String,
        traceId: String = "",
        sessionId: String = "",
        replyFinishTime: Long = 0,
        skill: String = "",
        mcp: String = "",
        costToken: Long = 0,
    ) {
        // 提取上下文（取完即删，避免单例内存泄漏）
        val context = if (traceId.isNotEmpty()) queryContexts.remove(traceId) else null
        // Because the context was removed above, a second reply_end for the same traceId finds
        // nothing. Example: suitList ["x","y"] gives suit "x,y"; with no context, suit and
        // suit_code are "" and if_first_query is 0.
        val suit = context?.suitList?.joinToString(",") ?: ""
        val suitCode = context?.suitCodeList?.joinToString(",") ?: ""
        val ifFirstQuery = if (context?.ifFirstQuery == true) 1 else 0

        // The default arguments are still sent. A call with only replyResult yields trace_id,
        // session_id, skill and mcp as "", and reply_finish_time and cost_token as 0.
        this.reportAsync(
            "main_page", "click", "reply_end", buildJsonWithRemoteFlag(
                "reply_result" to replyResult,
                "trace_id" to traceId,
                "session_id" to sessionId,
                "reply_finish_time" to replyFinishTime,
                "skill" to skill,
                "mcp" to mcp,
                "cost_token" to costToken,
                "suit" to suit,
                "suit_code" to suitCode,
                "if_first_query" to ifFirstQuery,
            )
        )
    }

    /**
     * 用户点解决/不解决按钮后上报
     */
    fun reportReplyFeedback(buttonName: String, traceId: String) {
        this.reportAsync(
            "main_page",
            "click",
            "reply_feedback",
            buildJsonWithRemoteFlag(
                "button_name" to buttonName,
                "trace_id" to traceId
            )
        )
    }

    /**
     * 点解决/不解决按钮所在气泡展示上报
     */
    fun reportReplyFeedbackShow() {
        this.reportAsync("main_page", "show", "reply_feedback", buildJsonWithRemoteFlag())
    }

    /** 需要用到定位时，上报该事件 */
    fun reportQueryUseLocation(sessionId: String, traceId: String) {
        this.reportAsync("main_page", "click", "query_uselocation",
            buildJson(
                "session_id" to sessionId,
                "trace_id" to traceId
            )
        )
    }

    /** 接管弹窗展示上报 */
    fun reportTakeoverPopupShow(ifTerminate: Int, sessionId: String) {
        // trace_id is sent as an empty string here, as in the other takeover and mini-popup
        // reports, so the key exists even though there is no trace.
        this.reportAsync("main_page", "show", "trigger_takeover_popup",
            buildJson(
                "if_terminate" to ifTerminate,
                "session_id" to sessionId,
                "trace_id" to ""
            )
        )
    }

    /** 点击去接管上报 */
    fun reportTakeoverConfirmClick(sessionId: String) {
        this.reportAsync("main_page", "click", "trigger_takeover_popup_to_takeover",
            buildJson(
                "session_id" to sessionId,
                "trace_id" to ""
            )
        )
    }

    /** 自动执行小弹窗展示上报 */
    fun reportAutoExecuteMiniPopupShow(sessionId: String) {
        this.reportAsync(
            "main_page", "show", "auto_execute_mini_popup",
            buildJson(
                "session_id" to sessionId,
                "trace_id" to ""
            )
        )
    }

    /** 自动发送 query 上报 */
    fun reportAutoSendQuery(sessionId: String, traceId: String, schema: String) {
        this.reportAsync(
            "main_page", "click", "auto_send_query",
            buildJson(
                "session_id" to sessionId,
                "trace_id" to traceId,
                "schema" to schema
            )
        )
    }

    /**
     * 继续提问按钮点击上报
     */
    fun reportContinueAsk(sessionId: String, traceId: String) {
        this.reportAsync(
            "main_page", "click", "continue_ask", buildJsonWithRemoteFlag(
                "session_id" to sessionId,
                "trace_id" to traceId,
            )
        )
    }

    /** 会话阅读上报，sessionId 为空时不上报 */
    fun reportSessionRead(sessionId: String) {
        if (sessionId.isEmpty()) {
            return
        }
        this.reportAsync("main_page", "click", "session_read", buildJsonWithRemoteFlag("session_id" to sessionId))
    }

    /**
     * 调用工具弹窗展示上报
     */
    fun reportInvokeToolPopupShow(
        sessionId: String,
        questionId: String,
        messageId: String,
        callId: String,
        invokeType: String,
        skill: String,
        userQuery: String,
        parentTraceId: String
    ) {
        // The show and the submit events share buildInvokeToolJson. Only submit appends answer,
        // which lands after parent_trace_id and before the remote flag.
        this.reportAsync(
            "main_page", "show", "query_invoke_tool_popup",
            buildInvokeToolJson(sessionId, questionId, messageId, callId, invokeType, skill, userQuery, parentTraceId)
        )
    }

    /**
     * 调用工具弹窗提交点击上报
     */
    fun reportInvokeToolSubmit(
        sessionId: String,
        questionId: String,
        messageId: String,
        callId: String,
        answer: String,
        invokeType: String,
        skill: String,
        userQuery: String,
        parentTraceId: String
    ) {
        this.reportAsync(
            "main_page", "click", "query_invoke_tool_popup_submit",
            buildInvokeToolJson(
                sessionId, questionId, messageId, callId, invokeType, skill, userQuery, parentTraceId, "answer" to answer
            )
        )
    }

    /**
     * 调用工具弹窗上报参数构造
     */
    private fun buildInvokeToolJson(
        sessionId: String,
        questionId: String,
        messageId: String,
        callId: String,
        invokeType: String,
        skill: String,
        userQuery: String,
        parentTraceId: String,
        vararg continentAndPhoneType: Pair<String, Any?>
    ): JSONObject {
        // Fixed keys go in first, then the caller's extra pairs, then if_remote_control_mode from
        // buildJsonWithRemoteFlag. Because later puts win, an extra pair named like a fixed key
        // overrides that key, and the remote flag always has the last word.
        return buildJsonWithRemoteFlag(
            "session_id" to sessionId,
            "question_id" to questionId,
            "messege_id" to messageId,
            "call_id" to callId,
            "invoke_type" to invokeType,
            "skill" to skill,
            "user_query" to userQuery,
            "parent_trace_id" to parentTraceId,
            *continentAndPhoneType
        )
    }

    /**
     * 限流弹框展示
     */
    fun reportRateLimitPopupShow(rateLimitingType: String) {
        reportAsync(
            "main_page", "show", "task_rate_limiting_popup", buildJsonWithRemoteFlag(
                "rate_limiting_type" to rateLimitingType
            )
        )
    }

    /**
     * 限流弹框点击升级上报
     */
    fun reportRateLimitGoUpgrade(rateLimitingType: String) {
        reportAsync(
            "main_page", "click", "task_rate_limiting_popup_go_upgrade",
            buildJsonWithRemoteFlag("rate_limiting_type" to rateLimitingType)
        )
    }

    /**
     * 输出内容阅读上报
     */
    fun reportOutputContentRead(sessionId: String, traceId: String) {
        this.reportAsync(
            "main_page", "click", "output_content_read", buildJson(
                "session_id" to sessionId,
                "trace_id" to traceId
            )
        )
    }

    /**
     * 到电脑端编辑按钮点击上报
     */
    fun reportToComputerEdit(workId: String, workType: String) {
        this.reportAsync(
            "main_page", "click", "to_computer_edit",
            buildJsonWithRemoteFlag(
                "work_id" to workId,
                "work_type" to workType
            )
        )
    }

    /**
     * 分享到 MateTime 按钮点击上报
     */
    fun reportOutputShareToMateTime(workId: String, workType: String) {
        // Unlike reportToComputerEdit just above, this share event carries no remote flag.
        this.reportAsync(
            "main_page", "click", "output_share_to_mate_time",
            buildJson("work_id" to workId, "work_type" to workType)
        )
    }

    /**
     * 妙搭作品分享按钮曝光
     * @param workId : 文件的work_id
     * @param workType : 文件的work_type
     */
    fun reportMiaodaWorkShareShow(workId: String, workType: String) {
        this.reportAsync(
            "main_page", "show", "miaoda_work_share_button",
            buildJsonWithRemoteFlag("work_id" to workId, "work_type" to workType)
        )
    }

    /**
     * 妙搭作品分享按钮点击
     * @param workId : 文件的work_id
     * @param workType : 文件的work_type
     */
    fun reportMiaodaWorkShareClick(workId: String, workType: String) {
        this.reportAsync(
            "main_page", "click", "miaoda_work_share_button",
            buildJsonWithRemoteFlag("work_id" to workId, "work_type" to workType)
        )
    }

    /**
     * 对话流内嵌网页点击上报
     * @param query
     * @param traceId
     */
    fun reportDialogFlowEmbeddedHtml(query: String, traceId: String) {
        this.reportAsync(
            "main_page", "click", "dialog_flow_embedded_html",
            buildJsonWithRemoteFlag("query" to query, "trace_id" to traceId)
        )
    }

    /**
     * mate_time_edit 页面显示上报
     * @param workId 文件的工作id
     * @param workType 文件的工作类型
     */
    fun reportMateTimeEditDisplay(workId: String, workType: String) {
        // The value repeats the page name. The publish event below reuses
        // dialog_publish_mate_time, which reportDialogPublishMateTime also sends, under page
        // main_page.
        this.reportAsync(
            "mate_time_edit",
            "display",
            "mate_time_edit",
            buildJson("work_id" to workId, "work_type" to workType)
        )
    }

    /** mate_time_edit 页面发布点击上报 */
    fun reportMateTimeEditPublish(workId: String, workType: String) {
        this.reportAsync(
            "mate_time_edit",
            "click",
            "dialog_publish_mate_time",
            buildJson("work_id" to workId, "work_type" to workType)
        )
    }

    /**
     * 作品重新查看点击上报，work_type 由后缀或文件名推断
     * @param sessionId 会话 id
     * @param workId 当前展示的work_id
     * @param suffix 文件后缀
     * @param filename 文件全称，如：data.html
     */
    fun reportReplayWork(sessionId: String, workId: String, suffix: String, filename: String) {
        // work_type is computed from suffix and filename through getFileCategory at call time, and
        // trace_id is sent as "". reportReplayWorkWithType sends the same keys with a type
        // supplied by the caller.
        this.reportAsync(
            "main_page", "click", "replay_work", buildJson(
                "session_id" to sessionId,
                "trace_id" to "",
                "work_id" to workId,
                "work_type" to getFileCategory(suffix, filename)
            )
        )
    }

    /** 作品重新查看点击上报，直接传入 work_type */
    fun reportReplayWorkWithType(sessionId: String, workId: String, workType: String) {
        this.reportAsync(
            "main_page", "click", "replay_work", buildJson(
                "session_id" to sessionId,
                "trace_id" to "",
                "work_id" to workId,
                "work_type" to workType
            )
        )
    }

    /**
     * 作品展示上报
     * @param sessionId 会话 id
     * @param workId 当前展示的work_id
     * @param workType 文件类型
     * @param area 展示区域
     * @param ifPublish 是否已发布，1-是 0-否
     * @param domainName 二级域名
     */
    fun reportReplayWorkDetail(
        sessionId: String,
        workId: String,
        workType: String,
        area: String,
        ifPublish: Int,
        domainName: String
    ) {
        this.reportAsync(
            "main_page", "show", "replay_work", buildJson(
                "session_id" to sessionId,
                "area" to area,
                "work_id" to workId,
                "work_type" to workType,
                "if_publish" to ifPublish,
                "domain_name" to domainName
            )
        )
    }

    /**
     * 作品展示上报，work_type 由后缀或文件名推断
     */
    fun reportReplayWorkFile(
        sessionId: String, workId: String, suffix: String, filename: String, area: String
    ) {
        // Fills the detail report with ifPublish 0 and an empty domain_name. For example, suffix
        // "" and filename "notes.MD" give the work_type markdown.
        this.reportReplayWorkDetail(sessionId, workId, getFileCategory(suffix, filename), area, 0, "")
    }

    /** 由后缀或文件名获取 work_type */
    fun getWorkType(suffix: String, filename: String): String {
        // Returns exactly the category that the replay reports compute, without sending any event.
        return getFileCategory(suffix, filename)
    }

    /**
     * 根据后缀（为空白时取文件名最后一个“.”之后的部分）映射文件类别
     */
    private fun getFileCategory(suffix: String, filename: String): String {
        // A non-blank suffix always wins over the filename. Otherwise the part after the last dot
        // is used, and a filename without a dot gives "". The result is trimmed, stripped of one
        // leading dot and lowercased with Locale.ROOT, so the device locale cannot change letters.
        // Example: suffix " .PDF " becomes "pdf"; suffix "" with filename "a.tar.GZ" becomes "gz".
        val ext = (if (suffix.isBlank()) filename.substringAfterLast('.', "") else suffix)
            .trim().removePrefix(".").lowercase(Locale.ROOT)
        // Anything not listed, including "" and "gz", maps to common. Some extensions share a
        // category: "xls" and "xlsx" both give xlsx, and "md" and "markdown" give markdown, while
        // "doc" and "docx" stay separate.
        return when (ext) {
            "c", "h", "cc", "go", "js", "kt", "py", "rs", "sh", "ts", "cpp", "css", "cxx", "hpp", "jsx", "kts",
            "sql", "tsx", "vue", "xml", "yml", "zsh", "bash", "java", "less", "scss", "toml", "yaml", "swift" -> "code"
            "md", "markdown" -> "markdown"
            "aac", "m4a", "mp3", "ogg", "wav", "flac" -> "audio"
            "avi", "mkv", "mp4", "mov", "webm" -> "video"
            "bmp", "gif", "jpg", "png", "svg", "jpeg", "webp" -> "picture"
            "htm", "html" -> "html"
            "ppt", "pptx" -> "ppt"
            "xls", "xlsx" -> "xlsx"
            "csv" -> "csv"
            "doc" -> "doc"
            "docx" -> "docx"
            "faq" -> "faq"
            "pdf" -> "pdf"
            "txt" -> "txt"
            "zip" -> "zip"
            "json" -> "json"
            else -> "common"
        }
    }

    /**
     * 对话 harness 卡片点击上报
     */
    fun reportChatHarnessCardClick(
        sessionId: String,
        parentTraceId: String,
        userQuery: String,
        cardContent: String,
    ) {
        // The click and show events for the harness card carry identical fields from
        // buildHarnessCardJson, so only the type differs.
        this.reportAsync(
            "main_page",
            "click",
            "chat_harness_card",
            buildHarnessCardJson(sessionId, parentTraceId, userQuery, cardContent)
        )
    }

    /**
     * 对话 harness 卡片曝光上报
     */
    fun reportChatHarnessCardShow(
        sessionId: String,
        parentTraceId: String,
        userQuery: String,
        cardContent: String,
    ) {
        this.reportAsync(
            "main_page",
            "show",
            "chat_harness_card",
            buildHarnessCardJson(sessionId, parentTraceId, userQuery, cardContent)
        )
    }

    /**
     * 对话 harness 卡片上报参数构造
     */
    private fun buildHarnessCardJson(
        sessionId: String, parentTraceId: String,
        userQuery: String, cardContent: String
    ): JSONObject {
        // Four caller strings and then the remote flag. Empty strings are sent as empty values
        // rather than left out.
        return buildJsonWithRemoteFlag(
            "session_id" to sessionId,
            "parent_trace_id" to parentTraceId,
            "user_query" to userQuery,
            "card_content" to cardContent
        )
    }

    /** 主页曝光埋点 */
    fun reportMainPageDisplay(pageSecType: String) {
        this.reportAsync(
            "main_page",
            "display",
            "",
            buildJsonWithRemoteFlag(
                "page_sec_type" to pageSecType
            )
        )
    }

    // 主页通用点击/展示上报，reply_pause 额外携带远控标记
    fun reportMainPageAction(isClick: Boolean, value: String, vararg pairs: Pair<String, Any?>) {
        // Only the value "reply_pause" gets the remote flag; every other value is sent with
        // exactly the caller's pairs. Null values among the pairs drop their keys, since
        // JSONObject.put removes the mapping for null.
        val ext = if (value == "reply_pause") buildJsonWithRemoteFlag(*pairs)
        else buildJson(*pairs)
        reportAsync("main_page", if (isClick) "click" else "show", value, ext)
    }

    /**
     * Reports the startup outcome, with failReason "" and uiReadyCost 0 as defaults. if_cold_start
     * is the literal 1 here, whereas reportOpenApp derives it from coldStartFlag.
     */
    fun reportAppStartResult(result: String, failReason: String = "", uiReadyCost: Long = 0L) {
        this.reportAsync(
            "main_page", "click", "app_start_result", buildJson(
                "result" to result,
                "fail_reason" to failReason,
                "ui_ready_cost" to uiReadyCost,
                "if_cold_start" to 1
            )
        )
    }

    /** 打开 App 上报，仅第一次调用时标记为冷启动 */
    fun reportOpenApp() {
        // getAndSet(true) returns the old value, so the first call in the process sees false and
        // sends 1, and every later call sends 0. Because the swap is atomic, only one of two
        // threads racing on the first call reports 1. The flag is read on the caller's thread,
        // before the event is queued.
        this.reportAsync(
            "main_page", "click", "open_app",
            buildJson("if_cold_start" to (if (!coldStartFlag.getAndSet(true)) 1 else 0))
        )
    }

    /** 用户进入 App 上报 */
    fun reportUserEnterApp(openType: String, isColdStart: Boolean) {
        // Unlike reportOpenApp, cold start here comes from the caller's isColdStart, sent as 1 or
        // 0.
        this.reportAsync(
            "main_page", "click", "user_enter_app",
            buildJson(
                "open_type" to openType,
                "if_cold_start" to (if (isColdStart) 1 else 0)
            )
        )
    }

    /**
     * 承接页发送上报
     *
     * @param type
     * @param value
     * @param scene  当前场景
     * @param sessionId
     * @param traceId
     */
    fun reportUndertakeSend(
        type: String, value: String, scene: String,
        sessionId: String, traceId: String, attribution_status: String?, first_card: String?
    ) {
        // type and value come straight from the caller, so one method serves several undertake
        // events. A null attribution_status or first_card becomes "", so both keys are always
        // present.
        this.reportAsync(
            "main_page", type, value, buildJson(
                "material" to scene,
                "session_Id" to sessionId,
                "undertake_html_send_trace_id" to traceId,
                "attribution_status" to (attribution_status ?: ""),
                "first_card" to (first_card ?: "")
            )
        )
    }

    /**
     * 承接页无 trace_id 的上报
     *
     * @param type
     * @param scene
     */
    fun reportUndertakeNoTraceId(type: String, scene: String, attribution_status: String?, first_card: String?) {
        // Same null-to-empty handling as reportUndertakeSend, but with a fixed value and no
        // session or trace keys.
        this.reportAsync(
            "main_page",
            type,
            "undertake_html_to_experience_no_trace_id",
            buildJson(
                "material" to scene,
                "attribution_status" to (attribution_status ?: ""),
                "first_card" to (first_card ?: "")
            )
        )
    }

    /**
     * 用户企业信息
     *
     * @param result
     */
    fun reportUserInfo(result: UserInfoBean.Result?) {
        // A null result still reports the event, with all three userinfo fields as empty strings.
        val bceAccountId = result?.bceAccountId ?: ""// bce-account-id
        val bceUserId = result?.bceUserId ?: ""// bce-user-id
        val displayName = result?.displayName ?: ""// 当前用户显示名称
        this.reportAsync(
            "main_page",
            "click",
            "user_info",
            buildJson(
                "userinfo_bce_account_id" to bceAccountId,
                "userinfo_bce_user_id" to bceUserId,
                "userinfo_display_name" to displayName
            )
        )
    }

    /**
     * 场景引导展示上报
     * scene_function：场景 Function 名
     * rank：场景内引导模块排序
     */
    fun reportSceneGuideShow(sceneFunction: String, rank: Int) {
        this.reportAsync(
            "main_page",
            "show",
            "scene_guide",
            buildJson("scene_function" to sceneFunction, "rank" to rank)
        )
    }

    /**
     * Click counterpart of reportSceneGuideShow, with the same scene_function and rank fields.
     */
    fun reportSceneGuideClick(sceneFunction: String, rank: Int) {
        this.reportAsync(
            "main_page",
            "click",
            "scene_guide",
            buildJson("scene_function" to sceneFunction, "rank" to rank)
        )
    }

    /**
     * 场景引导 query 展示上报
     * eventId:8821
     * id:scene_guide_query
     */
    fun reportSceneGuideQueryShow(
        sceneFunction: String, rank: Int,
        query: String, queryRank: Int,
        queryId: String? = null
    ) {
        // queryId defaults to null, and buildSceneGuideJson leaves query_id out unless it is
        // non-empty. reportSecondaryExposure always relies on that default.
        this.reportAsync(
            "main_page",
            "show",
            "scene_guide_query",
            buildSceneGuideJson(sceneFunction, rank, query, queryRank, queryId)
        )
    }

    /**
     * Click counterpart of reportSceneGuideQueryShow. reportSecondaryClick reaches it with queryId
     * left null.
     */
    fun reportSceneGuideQueryClick(
        sceneFunction: String, rank: Int,
        query: String, queryRank: Int, queryId: String? = null
    ) {
        this.reportAsync(
            "main_page",
            "click",
            "scene_guide_query",
            buildSceneGuideJson(sceneFunction, rank, query, queryRank, queryId)
        )
    }

    /**
     * Four fixed keys, then query_id only when it is non-null and non-empty. Example: queryId ""
     * gives four keys and "q1" gives five. No remote flag is added for scene guide events.
     */
    private fun buildSceneGuideJson(
        sceneFunction: String, rank: Int,
        query: String, queryRank: Int, queryId: String?
    ): JSONObject {
        val json = buildJson(
            "scene_function" to sceneFunction,
            "rank" to rank,
            "query" to query,
            "query_rank" to queryRank
        )
        if (!queryId.isNullOrEmpty()) {
            json.put("query_id", queryId)
        }
        return json
    }

    /** 追问气泡点击上报 */
    fun reportRequestionBubbleClick(
        sessionId: String,
        parentTraceId: String,
        requestionType: String,
        bubbleRank: Int,
        bubbleContent: String,
        userQuery: String
    ) {
        // The click uses the value requestion_bubble_frame, while the show below uses
        // requestion_bubble. Both take their fields from buildRequestionJson.
        this.reportAsync(
            "main_page", "click", "requestion_bubble_frame",
            buildRequestionJson(sessionId, parentTraceId, requestionType, bubbleRank, bubbleContent, userQuery)
        )
    }

    /** 追问气泡展示上报 */
    fun reportRequestionBubbleShow(
        sessionId: String,
        parentTraceId: String,
        requestionType: String,
        bubbleRank: Int,
        bubbleContent: String,
        userQuery: String
    ) {
        this.reportAsync(
            "main_page", "show", "requestion_bubble",
            buildRequestionJson(sessionId, parentTraceId, requestionType, bubbleRank, bubbleContent, userQuery)
        )
    }

    /**
     * Six caller fields in order, then the remote flag. bubbleRank is sent as an Int.
     */
    private fun buildRequestionJson(
        sessionId: String,
        parentTraceId: String,
        requestionType: String,
        bubbleRank: Int,
        bubbleContent: String,
        userQuery: String
    ): JSONObject {
        return buildJsonWithRemoteFlag(
            "session_id" to sessionId,
            "parent_trace_id" to parentTraceId,
            "requestion_type" to requestionType,
            "bubble_rank" to bubbleRank,
            "bubble_content" to bubbleContent,
            "user_query" to userQuery
        )
    }

    /**
     * Every event goes through here. The ext object is built on the caller's thread before this
     * call, so if_remote_control_mode reflects the moment of the user action. UbcCommonParams.buildCommonExt
     * and the upload run later on the single "ubc-send" thread, so events reach the uploader in
     * the order they were submitted. isSync is only passed on to UbcEventLogger as its echo flag. This method still
     * returns before the task runs, even when isSync is true.
     */
    private fun reportAsync(page: String, type: String, value: String, ext: JSONObject? = null, isSync: Boolean = false) {
        // execute() only enqueues the task. With one worker thread, a slow logEvent delays every
        // event queued behind it. Since the thread is a daemon, tasks still queued when the
        // process ends are not sent.
        sendExecutor.execute {
            // The caller's ext, which may be null, goes to UbcCommonParams.buildCommonExt on this
            // thread, and its return value is what gets logged and uploaded.
            val fullExt = UbcCommonParams.buildCommonExt(ext)
            // The log line reads ChatSceneStore.isRemoteControl again on the send thread. If the
            // mode changed after the call, the logged flag can differ from the
            // if_remote_control_mode already stored in ext.
            AppLogger.i(
                "DumateUBCManager",
                "sendLogs: ubcValue=dumate, page=" + page + ", type=" + type + ", source=wise, value=" + value +
                    ", eventId=8821，if_remote_control = " + (if (ChatSceneStore.isRemoteControl) 1 else 0) +
                    ", ext=" + fullExt
            )
            // "dumate", "wise" and "8821" are the same for every event; page, type, value, fullExt
            // and isSync vary per call.
            UbcEventLogger.logEvent("dumate", page, type, "wise", value, "8821", fullExt, isSync)
        }
    }

    /**
     * 提示词点击上报
     */
    fun reportTryContent(
        query_id: Long,
        query: String,
        query_rank: Int,
        sessionId: String = "",
        traceId: String = "",
        if_adver: Boolean = false,
        undertakeScene: String = ""
    ) {
        // query_id is a Long and if_adver is 1 or 0. undertake_scene is appended only when
        // non-empty, and before reportAsync, so the send thread never sees the object change.
        val ext = buildJsonWithRemoteFlag("query_id" to query_id, "query" to query, "query_rank" to query_rank,
            "session_id" to sessionId, "trace_id" to traceId, "if_adver" to (if (if_adver) 1 else 0))
        if (undertakeScene.isNotEmpty()) ext.put("undertake_scene", undertakeScene)
        this.reportAsync("main_page", "click", "try_content", ext)
    }

    /**
     * Show counterpart of reportTryContent, without session_id and trace_id. undertakeScene has no
     * default here, so every caller passes it, and "" leaves the key out.
     */
    fun reportTryContentShow(
        query_id: Long,
        query: String,
        query_rank: Int,
        if_adver: Boolean,
        undertakeScene: String
    ) {
        val ext = buildJsonWithRemoteFlag("query_id" to query_id, "query" to query, "query_rank" to query_rank,
            "if_adver" to (if (if_adver) 1 else 0))
        if (undertakeScene.isNotEmpty()) ext.put("undertake_scene", undertakeScene)
        this.reportAsync("main_page", "show", "try_content", ext)
    }

    /**
     * Refresh click that carries only the remote flag.
     */
    fun reportTryContentRefresh() {
        this.reportAsync("main_page", "click", "try_content_refresh", buildJsonWithRemoteFlag())
    }

    /**
     * Example-page click keyed by example_id, without the remote flag.
     */
    fun reportUseExample(exampleId: String) {
        this.reportAsync(
            "example", "click", "use_example",
            buildJson("example_id" to exampleId)
        )
    }

    /**
     * Display of the example page, sent with an empty value and no ext.
     */
    fun reportExampleDisplay() {
        this.reportAsync("example", "display", "")
    }

    /**
     * Exposure of one example, with the same example_id key as reportUseExample, so the show and
     * use events line up on that key.
     */
    fun reportExampleShow(exampleId: String) {
        this.reportAsync(
            "example", "show", "example",
            buildJson("example_id" to exampleId)
        )
    }

    /**
     * 复制下载链接按钮曝光
     */
    fun reportCopyLinkButtonShow() {
        this.reportAsync("main_page", "show", "copy_link_button", buildJsonWithRemoteFlag())
    }

    /**
     * 复制下载链接点击
     */
    fun reportCopyLinkButtonClick() {
        this.reportAsync("main_page", "click", "copy_link_button", buildJsonWithRemoteFlag())
    }

    /**
     * 云浏览器展示埋点
     * @param pairs 可选参数，键值对
     */
    fun reportCloudBrowserDisplay(vararg pairs: Pair<String, Any>) {
        // The named arguments spell out the defaults; isSync = false is the same as the default.
        // The caller's pairs come before the remote flag, which overrides any pair named
        // if_remote_control_mode.
        this.reportAsync(
            page = "cloud_browser",
            type = "display",
            value = "",
            ext = buildJsonWithRemoteFlag(*pairs),
            isSync = false
        )
    }

    /**
     * 是否记住登录状态的开关
     */
    fun reportKeepLoginSwitch(vararg pairs: Pair<String, Any?>) {
        // This switch report accepts null values, and JSONObject.put turns them into missing keys.
        // The display and toast reports accept only non-null pairs.
        this.reportAsync(
            page = "cloud_browser",
            type = "click",
            value = "keep_login_status_switch",
            ext = buildJsonWithRemoteFlag(*pairs),
            isSync = false
        )
    }

    /**
     * 清理浏览器数据的状态提示显示Toast打点上报
     */
    fun reportCleanBrowserDataToast(vararg pairs: Pair<String, Any>) {
        this.reportAsync(
            page = "cloud_browser",
            type = "show",
            value = "clean_browser_data_toast",
            ext = buildJsonWithRemoteFlag(*pairs),
            isSync = false
        )
    }

    /**
     * 清理浏览器数据点击打点上报
     */
    fun reportCleanBrowserData(vararg pairs: Pair<String, Any?>) {
        this.reportAsync(
            page = "cloud_browser",
            type = "click",
            value = "clean_browser_data",
            ext = buildJsonWithRemoteFlag(*pairs),
            isSync = false
        )
    }

    /**
     * 登录状态关闭的Toast打点上报
     */
    fun reportLoginStatusCloseToast(vararg pairs: Pair<String, Any>) {
        this.reportAsync(
            page = "cloud_browser",
            type = "show",
            value = "login_status_close_toast",
            ext = buildJsonWithRemoteFlag(*pairs),
            isSync = false
        )
    }

    /** 侧边栏任务弹窗展示上报 */
    fun reportSideBarTaskPopupShow(vararg pairs: Pair<String, Any>) {
        this.reportAsync("main_page", "show", "side_bar_task_popup", buildJsonWithRemoteFlag(*pairs))
    }

    /** 侧边栏任务弹窗按钮点击上报 */
    fun reportSideBarTaskPopupButton(vararg pairs: Pair<String, Any>) {
        this.reportAsync("main_page", "click", "side_bar_task_popup_button", buildJsonWithRemoteFlag(*pairs))
    }

    /**
     * 组队喝咖啡入口点击
     * eventId = 8821
     * page_id = main_page
     */
    fun reportTeamUpForCoffeeClick() {
        this.reportAsync("main_page", "click", "team_up_for_coffee_entrance")
    }

    /**
     * 组队喝咖啡入口展示
     * eventId = 8821
     * page_id = main_page
     */
    fun reportTeamUpForCoffeeShow() {
        this.reportAsync(
            "main_page",
            "show",
            "team_up_for_coffee_entrance",
        )
    }

    /**
     * Holds the per-query values from send_query until reply_end. reportFirstResponse and
     * reportReplyEnd read its three fields.
     */
    private data class QueryContext(val ifFirstQuery: Boolean, val suitList: List<String>, val suitCodeList: List<String>)

    /**
     * 渠道包送 vip 弹窗展示
     */
    fun reportChannelBagVipShow() {
        this.reportAsync(
            "main_page",
            "show",
            "channel_bag_send_vip"
        )
    }

    /** 渠道包送 vip 弹窗关闭 */
    fun reportChannelBagVipClose() {
        this.reportAsync(
            "main_page",
            "click",
            "channel_bag_send_vip_close"
        )
    }

    /** 渠道包送 vip 弹窗体验点击 */
    fun reportChannelBagVipExperience() {
        this.reportAsync(
            "main_page",
            "click",
            "channel_bag_send_vip_experience"
        )
    }

    /**
     * 拉起限时福利弹窗时的事件
     */
    fun reportWiseLeadPcLimitPopup() {
        this.reportAsync(
            "main_page",
            "show",
            "wise_lead_pc_limit_time_benefit_popup"
        )
    }

    /** 打开新对话点击上报	 */
    fun reportDialogOpenNewDialogClick() {
        this.reportAsync("main_page", "click", "dialog_open_new_dialog")
    }

    /** 打开新对话展示上报	 */
    fun reportDialogOpenNewDialogShow() {
        this.reportAsync("main_page", "show", "dialog_open_new_dialog")
    }

    /** 对话中发布到 MateTime 点击上报	 */
    fun reportDialogPublishMateTime(workId: String, workType: String) {
        // Sends the same value as reportMateTimeEditPublish, but under page main_page, so the page
        // tells publishing from a dialog apart from publishing on the edit page.
        this.reportAsync(
            "main_page",
            "click",
            "dialog_publish_mate_time",
            buildJson("work_id" to workId, "work_type" to workType)
        )
    }

    /** 通知弹窗按钮点击上报 */
    fun reportNotificationPopupButton(buttonName: String) {
        this.reportAsync("main_page", "click", "notification_popup_button", buildJson("button_name" to buttonName))
    }

    /** 通知弹窗展示上报 */
    fun reportNotificationPopupShow() {
        this.reportAsync("main_page", "show", "notification_popup")
    }

    /** 主页自媒体计划点击上报 */
    fun reportWemediaPlanClick() {
        this.reportAsync("main_page", "click", "main_page_wemedia_plan")
    }

    /** 主页自媒体计划展示上报 */
    fun reportWemediaPlanShow() {
        this.reportAsync("main_page", "show", "main_page_wemedia_plan")
    }

    /** 主页自媒体计划关闭上报 */
    fun reportWemediaPlanClose() {
        this.reportAsync("main_page", "click", "main_page_wemedia_plan_close")
    }

    /** vip 到期侧边栏提醒按钮点击上报 */
    fun reportVipExpirationSidebarRemindButton() {
        this.reportAsync("main_page", "click", "vip_expiration_sidebar_remind_button", buildJsonWithRemoteFlag())
    }

    /** vip 到期侧边栏提醒展示上报 */
    fun reportVipExpirationSidebarRemindShow() {
        this.reportAsync("main_page", "show", "vip_expiration_sidebar_remind", buildJsonWithRemoteFlag())
    }

    /** vip 到期降级提醒弹窗关闭上报 */
    fun reportVipExpirationDowngradePopupClose() {
        this.reportAsync(
            "main_page", "click", "vip_expiration_downgrade_reminder_mode_popup_close",
            buildJsonWithRemoteFlag()
        )
    }

    /** vip 到期降级提醒弹窗展示上报 */
    fun reportVipExpirationDowngradePopupShow() {
        this.reportAsync(
            "main_page", "show", "vip_expiration_downgrade_reminder_mode_popup",
            buildJsonWithRemoteFlag()
        )
    }

    /** vip 到期降级提醒弹窗解锁上报 */
    fun reportVipExpirationDowngradePopupUnlock() {
        this.reportAsync(
            "main_page", "click", "vip_expiration_downgrade_reminder_mode_popup_unlock",
            buildJsonWithRemoteFlag()
        )
    }

    /** 工作区弹窗展示上报 */
    fun reportWorkAreaPopupShow() {
        this.reportAsync("main_page", "show", "work_area_popup", buildJsonWithRemoteFlag())
    }

    /** 加入变更计划开关点击上报 */
    fun reportJoinChangePlanSwitch(clickPurpose: String) {
        this.reportAsync(
            "privacy_page", "click", "join_change_plan_switch",
            buildJson("click_purpose" to clickPurpose)
        )
    }

    /** 技能列表弹窗展示上报 */
    fun reportSkillListPopupShow(pageSecType: String, upperEntrance: String) {
        this.reportAsync(
            "main_page", "show", "skill_list_popup",
            buildJsonWithRemoteFlag(
                "page_sec_type" to pageSecType,
                "upper_entrance" to upperEntrance
            )
        )
    }

    /** 技能列表添加技能上报 */
    fun reportSkillListAddSkill(skill: String, pageSecType: String, upperEntrance: String) {
        this.reportAsync(
            "main_page", "click", "skill_list_add_skill",
            buildJsonWithRemoteFlag(
                "skill" to skill,
                "page_sec_type" to pageSecType,
                "upper_entrance" to upperEntrance
            )
        )
    }

    /** 主页充值计划 banner 功能点击上报 */
    fun reportRechargePlanBannerClick(functionName: String) {
        // recharge_plan_banner is also used on personal_page; here the click adds function_name,
        // and reportRechargeBannerFunction forwards to this method.
        this.reportAsync("main_page", "click", "recharge_plan_banner", buildJson("function_name" to functionName))
    }

    /** 主页充值计划 banner 关闭上报 */
    fun reportRechargePlanBannerClose() {
        this.reportAsync("main_page", "click", "recharge_plan_banner_close")
    }

    /** 主页充值计划 banner 去抽奖上报 */
    fun reportRechargePlanBannerGoLottery() {
        this.reportAsync("main_page", "click", "recharge_plan_banner_go_lottery")
    }

    /** 主页充值计划 banner 展示上报 */
    fun reportRechargePlanBannerShow() {
        this.reportAsync("main_page", "show", "recharge_plan_banner")
    }

    /** 新功能弹窗展示上报 */
    fun reportNewFunctionPopupShow(functionName: String) {
        this.reportAsync("main_page", "show", "new_function_popup", buildJson("function_name" to functionName))
    }

    /** 主页添加按钮点击上报 */
    fun reportMainPageAddClick() {
        // Passing ext as null explicitly is the same as leaving it out.
        this.reportAsync("main_page", "click", "main_page_add", null)
    }

    /** 主页相机按钮点击上报 */
    fun reportMainPageCameraClick() {
        this.reportAsync("main_page", "click", "main_page_camera", null)
    }

    /** 主页菜单按钮点击上报 */
    fun reportMainPageMenuClick() {
        this.reportAsync("main_page", "click", "main_page_menu", null)
    }

    /** 礼盒点击上报 */
    fun reportGiftboxClick(ifRed: Boolean) {
        // ifRed is put as a JSON boolean (true/false), not converted to 1 or 0 like most flags in
        // this object.
        this.reportAsync("main_page", "click", "giftbox", buildJson("if_red" to ifRed))
    }

    /** 礼盒展示上报 */
    fun reportGiftboxShow(ifRed: Boolean) {
        this.reportAsync("main_page", "show", "giftbox", buildJson("if_red" to ifRed))
    }

    // 新用户取第一个，其次 vip 用户取第三个，否则取老用户的第二个
    private fun pickByVipState(
        isNewUser: Boolean,
        isVipUser: Boolean,
        newUserValue: String,
        oldUserValue: String,
        vipUserValue: String
    ): String {
        return if (isNewUser) newUserValue else if (isVipUser) vipUserValue else oldUserValue
    }

    /**
     * Shared by the complex-task popup reports: session_id, then trace_id, then the remote flag.
     */
    private fun buildSessionTraceJson(sessionId: String, traceId: String): JSONObject {
        return buildJsonWithRemoteFlag("session_id" to sessionId, "trace_id" to traceId)
    }

    /**
     * Writes the pairs in order into a new JSONObject. A repeated key keeps its last value, a null
     * value removes the key instead of storing JSON null, and a non-finite Double would make put
     * throw JSONException.
     */
    private fun buildJson(vararg pairs: Pair<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((key, value) in pairs) {
            json.put(key, value)
        }
        return json
    }

    // 在参数末尾追加当前是否处于远控模式
    private fun buildJsonWithRemoteFlag(vararg pairs: Pair<String, Any?>): JSONObject {
        // The flag pair is placed after the caller's pairs, so it overrides any caller key of the
        // same name. It is read from ChatSceneStore when the ext is built, on the caller's thread.
        return buildJson(
            *pairs,
            "if_remote_control_mode" to (if (ChatSceneStore.isRemoteControl) 1 else 0)
        )
    }

    // The names below are the ones the UbcLogger and DumateUbcManager callers use; each reports
    // the event of the report* method it calls.

    fun reportMainPageAdd() = reportMainPageAddClick()

    fun reportMainPageCamera() = reportMainPageCameraClick()

    fun reportPersonalRechargeBannerShow() = reportPersonalRechargePlanBannerShow()

    fun reportRechargeBannerFunction(functionName: String) = reportRechargePlanBannerClick(functionName)

    fun logSharePanelShow(workId: String, workType: String) = reportShareToPopupShow(workId, workType)

    /**
     * buttonName has no default here, unlike in reportShareChannel, so every caller of this method
     * supplies it.
     */
    fun logShareItemClick(area: String, workId: String, workType: String, buttonName: String) =
        reportShareChannel(area, workId, workType, buttonName)

    fun logDownloadClick(workId: String, workType: String) = reportSharePopupDownloadWork(workId, workType)

    /** A secondary capsule is a query of its capsule's scene guide. */
    fun reportSecondaryExposure(sceneFunction: String, rank: Int, title: String, index: Int) =
        reportSceneGuideQueryShow(sceneFunction, rank, title, index)

    /**
     * Passes title as the query and index as query_rank, leaving queryId null, so query_id is
     * never sent.
     */
    fun reportSecondaryClick(sceneFunction: String, rank: Int, title: String, index: Int) =
        reportSceneGuideQueryClick(sceneFunction, rank, title, index)

    fun reportRechargeBannerShow() = reportRechargePlanBannerShow()

    fun reportRechargeBannerClose() = reportRechargePlanBannerClose()

    fun reportRechargeBannerGoLottery() = reportRechargePlanBannerGoLottery()

    fun reportContinue(sessionId: String, traceId: String) = reportContinueAsk(sessionId, traceId)

    fun reportProjectOperationButtonShow(buttonName: String) = reportProjectOperationPopupButtonShow(buttonName)

    fun reportProjectOperationButtonClick(buttonName: String) = reportProjectOperationPopupButtonClick(buttonName)

    /** 分享渠道按钮展示上报 */
    fun logShareItemShow(buttonName: String, workId: String, workType: String) {
        // Show counterpart of the share_channel click. button_name is written after work_id and
        // work_type and before the remote flag.
        reportAsync(
            "main_page", "show", "share_channel", buildJsonWithRemoteFlag(
                "work_id" to workId,
                "work_type" to workType,
                "button_name" to buttonName
            )
        )
    }

    /** 分享渠道“电脑端编辑”按钮点击上报 */
    fun logPcEditClick(workId: String, workType: String) = reportShareChannel("", workId, workType, "edit_to_pc")

    /** 拍照页提示引导展示上报 */
    fun reportTipsGuideShow() {
        // Exposure of the photo-page tips guide, sent without ext.
        reportAsync("take_photo_page", "show", "tips_guide")
    }
}
