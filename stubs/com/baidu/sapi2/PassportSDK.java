// Stand-in for the account SDK's login screens (com.baidu.sapi2.PassportSDK). It shows no page and signs nobody in:
// startLogin keeps the listener pending until completeWebLogin(account) or cancelWebLogin() is called by a test or a
// run; one-key login always fails.
package com.baidu.sapi2;

import android.app.Activity;

import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();

    private WebAuthListener pendingWebLogin;

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void loadOneKeyLogin(Activity activity, OneKeyLoginCallback callback) {
        callback.onFail(OneKeyLoginResult.unavailable());
    }

    public synchronized void startLogin(Activity activity, WebAuthListener listener, WebLoginDTO dto) {
        pendingWebLogin = listener;
    }

    /** Completes the pending web login with the given account: it becomes the session, then the listener hears success. */
    public void completeWebLogin(SapiAccount account) {
        WebAuthListener listener = takePending();
        if (listener == null) {
            return;
        }
        SapiAccountManager.getInstance().validate(account);
        WebAuthResult result = new WebAuthResult();
        result.resultCode = 0;
        result.resultMsg = "";
        listener.onSuccess(result);
    }

    /** Ends the pending web login as cancelled by the user. */
    public void cancelWebLogin() {
        WebAuthListener listener = takePending();
        if (listener == null) {
            return;
        }
        WebAuthResult result = new WebAuthResult();
        result.resultCode = WebAuthResult.ERROR_CODE_USER_CANCEL;
        result.resultMsg = "";
        listener.onFailure(result);
    }

    private synchronized WebAuthListener takePending() {
        WebAuthListener listener = pendingWebLogin;
        pendingWebLogin = null;
        return listener;
    }
}
