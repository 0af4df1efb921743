// Stand-in for the account SDK's login-history entry (com.baidu.sapi2.common.LoginHistoryModel).
package com.baidu.sapi2.common;

public class LoginHistoryModel {
    public String displayname;
    public String portrait;
}
