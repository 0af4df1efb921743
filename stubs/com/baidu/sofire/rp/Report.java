// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its report channel to
// Baidu's security server, which this build does not call.
package com.baidu.sofire.rp;

import android.content.Context;

public final class Report {
    private static final Report INSTANCE = new Report();

    private Report() {
    }

    public static Report getInstance(Context context) {
        return INSTANCE;
    }

    public void sr(String data) {
    }
}
