/*
 * Shows a bottom sheet for switching from the current login type to a stored account of the other
 * type: personal accounts when logged in as enterprise, enterprise accounts otherwise.
 * showAccountSwitchDialog first checks the matching store and opens that type's login page when it
 * is empty. Otherwise it builds the sheet and hands it to AccountSwitchDialog, which fills the
 * list. A manage flag toggles header texts, the recent tag and the delete icons, and removals go
 * through showRemoveAccountDialog before the list is reloaded. A switch tears down the current
 * session and then starts the new one asynchronously; an expired entry or a failed switch sends
 * the user to relogin.
 */
package com.baidu.dumate.login.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import account.AccountStore
import app.message.EventMessage
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateEnterpriseLoginActivity
import com.baidu.dumate.activity.DuMateLoginGuideActivity
import com.baidu.dumate.bean.UserInfoBean
import com.baidu.dumate.conversation.data.remote.WwsManager
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseAccountStore
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.request.AuthTokenStore
import com.baidu.dumate.request.CloudInitRequest
import com.baidu.dumate.request.FeatureControlRequest
import com.baidu.dumate.request.GetDTokenRequest
import com.baidu.dumate.request.UserInfoRequest
import com.baidu.dumate.widget.DuMateAvatarView
import com.baidu.sapi2.SapiAccountManager
import com.baidu.tzeditor.base.utils.DensityUtils
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The login-page fallbacks open only when context is an Activity; with any other context and an
 * empty store, the function returns without showing anything.
 */
fun showAccountSwitchDialog(context: Context) {
    val isEnterprise = LoginManager.isEnterpriseLogin()
    // With no stored account of the other login type, go straight to its login page.
    if (isEnterprise && AccountStore.instance.getAll().isEmpty()) {
        (context as? Activity)?.let {
            DuMateLoginGuideActivity.start(
                it,
                null,
                null,
                null,
                null,
                hideEnterpriseEntry = true
            )
        }
        return
    }
    // This is the mirror case: a personal login with no stored enterprise accounts opens the
    // enterprise login page.
    if (!isEnterprise && EnterpriseAccountStore.getAll().isEmpty()) {
        (context as? Activity)?.let { DuMateEnterpriseLoginActivity.start(it) }
        return
    }
    val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_account_switch, null)
    DumateUbcManager.reportChooseAccountPopupShow()
    dialog.setContentView(view)
    dialog.setCanceledOnTouchOutside(true)
    // When shown, the sheet opens fully expanded with 56dp of top padding, skips the collapsed
    // state and cannot be dragged, so it closes only through its buttons or an outside tap.
    dialog.setOnShowListener { dlg ->
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            bottomSheet.setPadding(0, DensityUtils.dpToPx(56f), 0, 0)
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            behavior.setSkipCollapsed(true)
            behavior.setDraggable(false)
        }
    }
    // Construction wires the header buttons, and rebuildList fills the header and rows before the
    // sheet is shown.
    AccountSwitchDialog(context, dialog, view, isEnterprise).apply {
        rebuildList()
    }
    dialog.show()
}

// Lists the stored accounts of the other login type and switches to or removes them.
class AccountSwitchDialog(private val context: Context, private val dialog: Dialog, root: View, private val isEnterprise: Boolean) {

    /**
     * In manage mode each row shows a delete icon, a row tap does nothing, and the header shows
     * cancel instead of close.
     */
    private var isManaging = false

    private val manageButton = root.findViewById<TextView>(R.id.tvManage)
    private val titleView = root.findViewById<TextView>(R.id.tvTitle)
    private val cancelButton = root.findViewById<TextView>(R.id.tvCancel)
    private val closeButton = root.findViewById<ImageView>(R.id.ivClose)
    private val listContainer = root.findViewById<LinearLayout>(R.id.llList)

    /**
     * Only one of these two lists is filled, chosen by isEnterprise. Both are snapshots that are
     * reloaded from their store only after a removal.
     */
    private var personalAccounts = if (isEnterprise) AccountStore.instance.getAll() else emptyList()
    private var enterpriseAccounts = if (isEnterprise) emptyList() else EnterpriseAccountStore.getAll()

    /**
     * Holds the row views in list order without the dividers, so index 0 is the first account;
     * updateItemControls relies on this.
     */
    private val itemViews = mutableListOf<View>()

    init {
        manageButton.setOnClickListener(::onManageClick)
        cancelButton.setOnClickListener(::onCancelClick)
        closeButton.setOnClickListener(::onCloseClick)
    }

    /**
     * Clears and recreates every row from the current snapshot, and dividers go only between rows.
     * For example, three accounts give row, divider, row, divider, row.
     */
    fun rebuildList() {
        updateHeader()
        itemViews.clear()
        listContainer.removeAllViews()
        val count = if (isEnterprise) personalAccounts.size else enterpriseAccounts.size
        for (i in 0 until count) {
            val itemView = createAccountItem(i)
            itemViews.add(itemView)
            listContainer.addView(itemView)
            if (i < count - 1) {
                listContainer.addView(createDivider())
            }
        }
        updateItemControls()
    }

    /**
     * The recent tag shows only on the first row and only outside manage mode; delete icons show
     * on every row but only in manage mode.
     */
    private fun updateItemControls() {
        for ((index, itemView) in itemViews.withIndex()) {
            itemView.findViewById<TextView>(R.id.tvRecent).visibility = if (isManaging || index != 0) View.GONE else View.VISIBLE
            itemView.findViewById<ImageView>(R.id.ivDelete).visibility = if (isManaging) View.VISIBLE else View.GONE
        }
    }

    /**
     * The title names the other login type, the one being listed, and changes wording while
     * managing.
     */
    private fun updateHeader() {
        val titleText = if (isEnterprise) {
            context.getString(R.string.switch_to_personal_account)
        } else {
            context.getString(R.string.switch_to_enterprise_account)
        }
        val manageText = if (isEnterprise) {
            context.getString(R.string.manage_to_personal_account)
        } else {
            context.getString(R.string.manage_to_enterprise_account)
        }
        titleView.text = if (isManaging) manageText else titleText
        manageButton.text = if (isManaging) {
            context.getString(R.string.switch_account_done)
        } else {
            context.getString(R.string.switch_account_manage)
        }
        cancelButton.visibility = if (isManaging) View.VISIBLE else View.GONE
        closeButton.visibility = if (isManaging) View.GONE else View.VISIBLE
    }

    /**
     * Changing the mode only refreshes texts and visibility. Rows are not recreated, so their
     * listeners stay bound to the same entries.
     */
    private fun setManaging(value: Boolean) {
        isManaging = value
        updateHeader()
        updateItemControls()
    }

    private fun onManageClick(view: View) {
        setManaging(!isManaging)
    }

    private fun onCancelClick(view: View) {
        setManaging(false)
    }

    private fun onCloseClick(view: View) {
        DumateUbcManager.reportChooseAccountPopupClose()
        dialog.dismiss()
    }

    /**
     * An already expired entry goes straight to relogin. Otherwise the account is validated, and
     * the websocket, enterprise session and token are torn down before switching by bduss. On
     * success the sheet and the host Activity close; on failure the uid is marked expired and
     * relogin follows.
     */
    private fun switchToPersonalAccount(entry: AccountStore.AccountEntry, displayName: String) {
        DumateUbcManager.reportChooseAccount()
        if (entry.expired) {
            handleSessionExpired(false)
            return
        }
        val account = entry.account
        SapiAccountManager.getInstance().validate(account)
        WwsManager.wwsClient.sendLogout("account_switch")
        EnterpriseSession.clear()
        AuthTokenStore.clearToken()
        LoginManager.finishAccountSwitch()
        EventMessage.postCode(1201)
        ToastUtils.show(context.getString(R.string.switch_account_switching))
        LoginManager.switchSession(account.bduss, true, silent = false, retryTimes = 0) { success ->
            if (success) {
                EventMessage.postPayload(
                    mapOf("need_close_drawer" to true),
                    1160
                )
                ToastUtils.show(context.getString(R.string.switch_account_switched, displayName))
                dialog.dismiss()
                (context as? Activity)?.finish()
            } else {
                AccountStore.instance.markExpired(entry.uid)
                handleSessionExpired(false)
            }
        }
    }

    /**
     * The stored entry is applied before the websocket logout. The switch counts as done only once
     * user info loads, after which the token, cloud init and feature-control requests start. On
     * error the entry is expired by domain and identityUserId, and enterprise relogin follows.
     */
    private fun switchToEnterpriseAccount(entry: EnterpriseAccountStore.Entry) {
        DumateUbcManager.reportChooseAccount()
        if (entry.expired) {
            handleSessionExpired(true)
            return
        }
        EnterpriseSession.applyAccount(entry)
        LoginManager.prepareAccountSwitch()
        WwsManager.wwsClient.sendLogout("account_switch")
        LoginManager.finishAccountSwitch()
        EventMessage.postCode(1201)
        ToastUtils.show(context.getString(R.string.switch_account_switching))
        UserInfoRequest().fetchUserInfo(callback = object : UserInfoRequest.ResultCallback {
            override fun onSuccess(userInfo: UserInfoBean) {
                EventMessage.postCode(1192)
                GetDTokenRequest().fetchToken(null)
                CloudInitRequest().start()
                FeatureControlRequest().requestFeatureControl()
                LoginManager.syncAfterSwitch()
                EventMessage.postPayload(
                    mapOf("need_close_drawer" to true),
                    1160
                )
                // A blank display name falls back to the domain, matching the row label built in
                // createAccountItem.
                val name = entry.displayName.ifBlank { entry.domain }
                ToastUtils.show(context.getString(R.string.switch_account_switched, name))
                dialog.dismiss()
                (context as? Activity)?.finish()
            }

            override fun onError(error: String) {
                EnterpriseAccountStore.expire(entry.domain, entry.identityUserId)
                handleSessionExpired(true)
            }
        })
    }

    /**
     * This parameter shadows the class field and names the type of the account that was tried:
     * false for personal, true for enterprise. The sheet is dismissed and both sessions are reset
     * before relogin starts.
     */
    private fun handleSessionExpired(isEnterprise: Boolean) {
        dialog.dismiss()
        LoginManager.resetSession()
        EnterpriseSession.clear()
        LoginManager.finishAccountSwitch()
        EnterpriseSession.relogin(isEnterprise)
        ToastUtils.show(context.getString(R.string.switch_account_expired_relogin))
    }

    private fun onSwitchPersonalClick(
        entry: AccountStore.AccountEntry,
        displayName: String,
        view: View
    ) {
        // In manage mode a row tap is ignored, so only the delete icon acts.
        if (isManaging) return
        switchToPersonalAccount(entry, displayName)
    }

    /**
     * Removal is not gated on isManaging, but the delete icon is visible only in manage mode.
     */
    private fun onRemovePersonalClick(entry: AccountStore.AccountEntry, view: View) {
        removePersonalAccount(entry)
    }

    private fun onSwitchEnterpriseClick(entry: EnterpriseAccountStore.Entry, view: View) {
        if (isManaging) return
        switchToEnterpriseAccount(entry)
    }

    private fun onRemoveEnterpriseClick(entry: EnterpriseAccountStore.Entry, view: View) {
        removeEnterpriseAccount(entry)
    }

    /**
     * The store changes only after the user confirms. The list is reloaded from the store rather
     * than edited in place, and an empty result closes the sheet instead of leaving an empty list.
     */
    private fun removeEnterpriseAccount(entry: EnterpriseAccountStore.Entry) {
        DumateUbcManager.reportDeleteOtherAccount()
        showRemoveAccountDialog(context) {
            EnterpriseAccountStore.remove(entry.domain, entry.identityUserId)
            enterpriseAccounts = EnterpriseAccountStore.getAll()
            if (enterpriseAccounts.isEmpty()) {
                dialog.dismiss()
            } else {
                rebuildList()
            }
        }
    }

    /**
     * Follows the same flow as removeEnterpriseAccount, keyed by uid.
     */
    private fun removePersonalAccount(entry: AccountStore.AccountEntry) {
        DumateUbcManager.reportDeleteOtherAccount()
        showRemoveAccountDialog(context) {
            AccountStore.instance.remove(entry.uid)
            personalAccounts = AccountStore.instance.getAll()
            if (personalAccounts.isEmpty()) {
                dialog.dismiss()
            } else {
                rebuildList()
            }
        }
    }

    private fun createDivider(): View {
        val view = View(context)
        // The divider is full width minus the margins and 1 pixel high.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
        params.marginStart = DensityUtils.dpToPx(16f)
        params.marginEnd = DensityUtils.dpToPx(16f)
        view.layoutParams = params
        view.setBackgroundColor(0xFFE4E7EB.toInt())
        return view
    }

    /**
     * index refers to whichever list isEnterprise selects, and rebuildList keeps it below that
     * list's size.
     */
    private fun createAccountItem(index: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_account_switch, listContainer, false)
        val avatarView = view.findViewById<DuMateAvatarView>(R.id.avatarView)
        val nameView = view.findViewById<TextView>(R.id.tvName)
        val subtitleView = view.findViewById<TextView>(R.id.tvSubtitle)
        val deleteButton = view.findViewById<ImageView>(R.id.ivDelete)

        val displayName: String
        val subtitle: String?

        if (isEnterprise) {
            val entry = personalAccounts[index]
            val account = entry.account
            // A null or blank displayname falls back to username, and a null username falls back
            // to an empty string.
            displayName = account.displayname?.takeIf { it.isNotBlank() } ?: account.username.orEmpty()
            subtitle = null
            view.setOnClickListener { onSwitchPersonalClick(entry, displayName, it) }
            deleteButton.setOnClickListener { onRemovePersonalClick(entry, it) }
        } else {
            val entry = enterpriseAccounts[index]
            displayName = entry.displayName.ifBlank { entry.domain }
            // A blank tenant name becomes null, which hides the subtitle view below.
            subtitle = entry.tenantName.takeIf { it.isNotBlank() }
            view.setOnClickListener { onSwitchEnterpriseClick(entry, it) }
            deleteButton.setOnClickListener { onRemoveEnterpriseClick(entry, it) }
        }

        // The avatar is drawn from the same name shown in the row.
        avatarView.setTextAvatar(displayName)
        nameView.text = displayName
        subtitleView.text = subtitle.orEmpty()
        subtitleView.visibility = if (subtitle == null) View.GONE else View.VISIBLE
        return view
    }
}
