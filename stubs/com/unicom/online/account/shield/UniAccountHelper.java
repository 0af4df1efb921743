// Stand-in for the China Unicom one-key login SDK (China Unicom SDK, not served). The SDK reads the
// phone number through the carrier's network; that is not available here, so every pre-authorisation
// and token request answers with a failure and nobody is signed in by it.
package com.unicom.online.account.shield;

import android.content.Context;

public final class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();
    private static final String NOT_AVAILABLE =
            "{\"resultCode\":\"-1\",\"resultMsg\":\"carrier authentication is not available\",\"resultData\":\"\"}";

    private UniAccountHelper() {
    }

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void setUseCacheFlag(boolean useCache) {
    }

    public void cuMobileAuth(int timeoutMillis, ResultListener listener) {
        listener.onResult(NOT_AVAILABLE);
    }

    public void cuGetToken(int timeoutMillis, ResultListener listener) {
        listener.onResult(NOT_AVAILABLE);
    }
}
