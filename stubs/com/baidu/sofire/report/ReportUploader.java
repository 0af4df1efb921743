// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the uploader of
// its reports to Baidu's security server. There is no server here: the status is unknown (null) and
// nothing is uploaded.
package com.baidu.sofire.report;

import android.content.Context;
import android.util.Pair;

import java.util.Timer;

public final class ReportUploader {
    public static final Object timerLock = new Object();
    public static Timer uploadTimer;

    private ReportUploader() {
    }

    public static Pair<Integer, String> queryStatus(Context context) {
        return null;
    }

    public static String buildPayload(Context context, String tag, int type, String extra) {
        return "";
    }

    public static void upload(int code, String payload, String desc) {
    }
}
