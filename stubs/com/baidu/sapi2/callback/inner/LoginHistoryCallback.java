// Stand-in for the account SDK's login-history callback (com.baidu.sapi2.callback.inner.LoginHistoryCallback).
package com.baidu.sapi2.callback.inner;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.common.LoginHistoryModel;

import java.util.List;

public abstract class LoginHistoryCallback {
    public void onSuccess(List<LoginHistoryModel> list) {}

    public void onFailure() {}

    public void onLoginSuccess(SapiAccount account) {}

    public void onLoginFailure() {}
}
