// Stand-in for the account SDK's service registry (com.baidu.sapi2.ServiceManager): hands out the account manager.
package com.baidu.sapi2;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public SapiAccountManager getIsAccountManager() {
        return SapiAccountManager.getInstance();
    }
}
