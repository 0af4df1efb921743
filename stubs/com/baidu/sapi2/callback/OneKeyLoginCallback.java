// Stand-in for the account SDK's one-key-login callback (com.baidu.sapi2.callback.OneKeyLoginCallback): availability
// and login hooks, each a no-op unless overridden.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.OneKeyLoginResult;

public abstract class OneKeyLoginCallback {
    public void available(OneKeyLoginResult result) {}

    public void unAvailable(OneKeyLoginResult result) {}

    public void onSuccess(OneKeyLoginResult result) {}

    public void onFail(OneKeyLoginResult result) {}

    public void onGuideProcess(OneKeyLoginResult result) {}
}
