// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its log-level switch,
// which the callers only read. Logging is off.
package com.baidu.sofire.a;

public class Diagnostics {
    public static int logLevel = 0;
}
