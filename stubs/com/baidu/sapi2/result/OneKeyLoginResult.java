// Stand-in for the account SDK's one-key-login result (com.baidu.sapi2.result.OneKeyLoginResult): the fields callers
// read and set.
package com.baidu.sapi2.result;

public class OneKeyLoginResult {
    public static final int ONE_KEY_LOGIN_CODE_UNAVAILABLE = -100;

    public boolean enable;
    public String encryptPhoneNum;
    public String operator;
    public String mobile;
    public int resultCode;
    public String resultMsg;

    public static OneKeyLoginResult unavailable() {
        OneKeyLoginResult result = new OneKeyLoginResult();
        result.enable = false;
        result.resultCode = ONE_KEY_LOGIN_CODE_UNAVAILABLE;
        result.resultMsg = "";
        return result;
    }
}
