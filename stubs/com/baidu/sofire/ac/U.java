// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the refresh task
// that F.rf submits. Its work is done by the SDK's native plug-ins, which this build does not have.
package com.baidu.sofire.ac;

import android.content.Context;

public class U implements Runnable {
    public U(Context context, int type, boolean force) {
    }

    @Override
    public void run() {
    }
}
