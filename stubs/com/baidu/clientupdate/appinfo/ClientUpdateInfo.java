// Stand-in for the Baidu client-update SDK's update description (Baidu SDK, not served): the fields
// of the update server's answer that the app reads. Empty fields mean "no update".
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {
    public String mVername;
    public String mVercode;
    public String mDownurl;
    public String mSname;
    public String mIsForceUpdate;
    public String mStatus;
}
