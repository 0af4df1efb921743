/*
 * A Runnable that fetches the Reporter instance for its Context, moves Reporter.runState from 0 to
 * 1 if it is still 0, and calls execute.
 */
package com.baidu.sofire.report;

import android.content.Context;

import com.baidu.sofire.common.Diagnostics;

public class ReportTask implements Runnable {

    public final Context context;

    public ReportTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Reporter report = Reporter.getInstance(this.context);
            // A null Reporter skips both the state change and execute.
            if (report != null) {
                if (Reporter.runState == 0) {
                    Reporter.runState = 1;
                }
                report.execute();
            }
        } catch (Throwable e) {
            int debug = Diagnostics.debugFlag;
        }
    }
}
