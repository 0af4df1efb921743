// Stand-in for the account SDK's signed-in account (com.baidu.sapi2.SapiAccount): the fields callers read.
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String bduss;
    public String displayname;
    public String username;

    @Override
    public String toString() {
        return "SapiAccount{uid=" + uid + ", displayname=" + displayname + "}";
    }
}
