// Stand-in for the account SDK's account-center callback (com.baidu.sapi2.callback.AccountCenterCallback).
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AccountCenterResult;

public abstract class AccountCenterCallback {
    public void onBdussChange() {}

    public abstract void onFinish(AccountCenterResult result);

    public void onJumpTo(String uri) {}

    public void onSocialBind(String bindUrl) {}
}
