/*
 * Account-center callback that ignores finish, jump and social-bind events; only onBdussChange
 * passes on to the superclass behaviour.
 */
package com.baidu.dumate.activity

import com.baidu.sapi2.callback.AccountCenterCallback
import com.baidu.sapi2.result.AccountCenterResult

class AccountCenterListener : AccountCenterCallback() {
    override fun onBdussChange() {
        super.onBdussChange()
    }

    override fun onFinish(accountCenterResult: AccountCenterResult) {}
    override fun onJumpTo(uri: String) {}
    override fun onSocialBind(bindUrl: String) {}
}
