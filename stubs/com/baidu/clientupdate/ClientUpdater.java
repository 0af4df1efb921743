// Stand-in for the Baidu client-update SDK (Baidu SDK, not served). The SDK asks Baidu's update
// server for a newer APK and downloads it; there is no update server here, so a check always
// answers "no update" (an update description with no version) and no download starts.
package com.baidu.clientupdate;

import android.content.Context;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

public final class ClientUpdater {
    private static ClientUpdater instance;

    private ClientUpdater() {
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUpdater();
        }
        return instance;
    }

    public void setUseCFG(boolean useCfg) {
    }

    public void setDownloadPublicKey(boolean download) {
    }

    public void setOsName(String osName) {
    }

    public void setTypeId(String typeId) {
    }

    public void setUseRSA(boolean useRsa) {
    }

    public void setFrom(String from) {
    }

    public void setFileProvider(String authority) {
    }

    public void checkUpdate(IClientUpdaterCallback callback) {
        if (callback != null) {
            callback.onCompleted(new ClientUpdateInfo(), new RuleInfo());
        }
    }

    public void startDownload(ClientUpdateInfo info, String targetPath, boolean notify) {
    }
}
