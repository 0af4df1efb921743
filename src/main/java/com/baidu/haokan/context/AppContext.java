/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext is
 * called.
 */
package com.baidu.haokan.context;

import android.content.Context;

public class AppContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
