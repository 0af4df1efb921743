// Stand-in for the pyramid runtime's multi-process start-up (Baidu component SDK, not served): keeps
// the application context for MultiProcessHelper.
package com.baidu.pyramid.runtime.multiprocess;

import android.content.Context;

public final class MultiProcessInit {
    static Context context;

    private MultiProcessInit() {
    }

    public static void init(Context context) {
        MultiProcessInit.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
