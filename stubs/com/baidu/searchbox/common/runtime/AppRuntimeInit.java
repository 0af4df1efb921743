// Stand-in for the searchbox runtime's start-up hook (Baidu SDK, not served): records the
// application for AppRuntime.
package com.baidu.searchbox.common.runtime;

import android.app.Application;

public final class AppRuntimeInit {
    private AppRuntimeInit() {
    }

    public static void onApplicationattachBaseContext(Application application) {
        AppRuntime.appContext = application;
    }
}
