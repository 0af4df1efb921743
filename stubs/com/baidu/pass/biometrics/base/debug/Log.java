// Stand-in for the face SDK's debug logger (com.baidu.pass.biometrics.base.debug.Log): writes to android.util.Log.
package com.baidu.pass.biometrics.base.debug;

public final class Log {
    private Log() {}

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
