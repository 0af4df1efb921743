/*
 * Plain credential holder for a login request; thirdParty defaults to false.
 */
package com.baidu.tzeditor.bean;

public class LoginParams {
    public String loginName;
    public String password;
    public boolean thirdParty = false;
}
