// Stand-in for the searchbox cloud-control client (Baidu SDK, not served). The SDK asks Baidu's
// server for remote switches; this stand-in sends no request, so every switch keeps its local value.
package com.baidu.searchbox.cloudcontrol;

public final class CloudControlManager {
    private static final CloudControlManager INSTANCE = new CloudControlManager();

    private CloudControlManager() {
    }

    public static CloudControlManager getInstance() {
        return INSTANCE;
    }

    public void requestCloudControl(String from) {
    }
}
