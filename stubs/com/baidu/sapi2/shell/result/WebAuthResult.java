// Stand-in for the account SDK's web-login result (com.baidu.sapi2.shell.result.WebAuthResult).
package com.baidu.sapi2.shell.result;

public class WebAuthResult {
    public static final int ERROR_CODE_USER_CANCEL = -301;

    public int resultCode;
    public String resultMsg;
}
