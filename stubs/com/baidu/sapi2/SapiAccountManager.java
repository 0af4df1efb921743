// Stand-in for the account SDK's account manager (com.baidu.sapi2.SapiAccountManager). No server is called: it
// starts signed out and holds a session only after validate(account), which a test or a run calls itself (directly
// or through PassportSDK.completeWebLogin). One-key and history login are never available here.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.callback.inner.LoginHistoryCallback;
import com.baidu.sapi2.common.LoginHistoryModel;
import com.baidu.sapi2.result.OneKeyLoginResult;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private SapiConfiguration configuration;
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    public SapiConfiguration getConfignation() {
        return configuration;
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    public synchronized SapiAccount getSession() {
        return session;
    }

    public synchronized void validate(SapiAccount account) {
        this.session = account;
    }

    public synchronized void logout() {
        this.session = null;
    }

    public void getOneKeyLoginIsAvailable(OneKeyLoginCallback callback) {
        callback.unAvailable(OneKeyLoginResult.unavailable());
    }

    public void loadHistoryActionLoginFromNa(LoginHistoryModel model, LoginHistoryCallback callback) {
        callback.onLoginFailure();
    }
}
