// Stand-in for the account SDK's account manager (com.baidu.sapi2.SapiAccountManager). No server is called: it
// starts signed out and holds a session only after validate(account), which a test or a run calls itself (directly
// or through PassportSDK.completeWebLogin); the accounts signed in are kept by BDUSS, as the passport service knows
// them (the backend stand-in answers a BCE activation's user from them). One-key and history login are never
// available here.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.callback.inner.LoginHistoryCallback;
import com.baidu.sapi2.common.LoginHistoryModel;
import com.baidu.sapi2.result.OneKeyLoginResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static final Map<String, SapiAccount> SIGNED_IN = new ConcurrentHashMap<>();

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
        if (account != null && account.bduss != null) {
            SIGNED_IN.put(account.bduss, account);
        }
    }

    /** The account signed in here with [bduss] (null: none): what the passport knows of a BDUSS, for the backend stand-in. */
    public static SapiAccount accountFor(String bduss) {
        return bduss == null ? null : SIGNED_IN.get(bduss);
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
