// Stand-in for the China Unicom one-key login SDK's result callback (China Unicom SDK, not served):
// receives the SDK's JSON answer.
package com.unicom.online.account.shield;

public interface ResultListener {
    void onResult(String result);
}
