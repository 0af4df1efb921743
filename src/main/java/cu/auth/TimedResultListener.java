/*
 * Base listener for carrier SDK results that records its creation time for latency measurement.
 */
package cu.auth;

import com.unicom.online.account.shield.ResultListener;

public abstract class TimedResultListener implements ResultListener {
    //开始执行时时间节点
    public final long startTime = System.currentTimeMillis();

    public long getStartTime() {
        return startTime;
    }
}
