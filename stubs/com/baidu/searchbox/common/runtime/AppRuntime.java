// Stand-in for the searchbox runtime's application-context holder (Baidu SDK, not served). The
// context is set by AppRuntimeInit; before that the process's current Application is used.
package com.baidu.searchbox.common.runtime;

import android.content.Context;

public final class AppRuntime {
    static volatile Context appContext;

    private AppRuntime() {
    }

    public static Context getAppContext() {
        Context context = appContext;
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return context;
    }
}
