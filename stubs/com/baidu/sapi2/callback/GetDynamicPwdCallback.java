// Stand-in for the account SDK's SMS-code request callback (com.baidu.sapi2.callback.GetDynamicPwdCallback).
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetDynamicPwdResult;

public abstract class GetDynamicPwdCallback {
    public void onStart() {}

    public void onFinish() {}

    public void onSuccess(GetDynamicPwdResult result) {}

    public void onFailure(GetDynamicPwdResult result) {}

    public void onCaptchaRequired(GetDynamicPwdResult result) {}
}
