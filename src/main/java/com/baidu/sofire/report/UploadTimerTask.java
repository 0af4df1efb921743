/*
 * A timer task that polls ReportUploader.queryStatus on each run. Once the status code is 1, or
 * the deadline has passed, it builds a payload from its stored tag, type and extra, uploads it,
 * and then cancels the shared upload timer under timerLock. Before the deadline and without code
 * 1, a run does nothing, so a later run of the timer tries again.
 */
package com.baidu.sofire.report;

import android.content.Context;
import android.util.Pair;

import com.baidu.sofire.common.Diagnostics;

import java.util.TimerTask;

public class UploadTimerTask extends TimerTask {
    public final Context context;
    public final String tag;
    public final int type;
    public final String extra;
    /**
     * An absolute wall-clock time in milliseconds, compared against System.currentTimeMillis.
     */
    public final long deadline;

    public UploadTimerTask(Context context, String tag, int type, String extra, long deadline) {
        this.context = context;
        this.tag = tag;
        this.type = type;
        this.extra = extra;
        this.deadline = deadline;
    }

    @Override
    public void run() {
        try {
            Pair<Integer, String> codeAndDesc = ReportUploader.queryStatus(this.context);
            // A null status is handled like any code other than 1, so only the deadline can end
            // the polling.
            if (codeAndDesc == null || codeAndDesc.first != 1) {
                if (System.currentTimeMillis() > this.deadline) {
                    String payload = ReportUploader.buildPayload(this.context, this.tag, this.type, this.extra);
                    if (codeAndDesc != null) {
                        // On timeout the status description is passed along, while the code 1
                        // branch sends an empty string.
                        ReportUploader.upload(codeAndDesc.first, payload, codeAndDesc.second);
                    } else {
                        // With no status at all, code -1 and an empty description are sent.
                        ReportUploader.upload(-1, payload, "");
                    }
                    // Cancelling and clearing uploadTimer under the lock means a later run that
                    // finds it null skips the cancel.
                    synchronized (ReportUploader.timerLock) {
                        if (ReportUploader.uploadTimer != null) {
                            ReportUploader.uploadTimer.cancel();
                            ReportUploader.uploadTimer = null;
                        }
                    }
                }
            } else {
                // Code 1 uploads at once, whatever the deadline.
                String payload = ReportUploader.buildPayload(this.context, this.tag, this.type, this.extra);
                ReportUploader.upload(codeAndDesc.first, payload, "");
                synchronized (ReportUploader.timerLock) {
                    if (ReportUploader.uploadTimer != null) {
                        ReportUploader.uploadTimer.cancel();
                        ReportUploader.uploadTimer = null;
                    }
                }
            }
        } catch (Throwable e) {
            int debug = Diagnostics.debugFlag;
        }
    }
}
