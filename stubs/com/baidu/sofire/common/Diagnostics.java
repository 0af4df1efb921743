// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): its debug switch,
// which the callers only read. Debugging is off.
package com.baidu.sofire.common;

public class Diagnostics {
    public static int debugFlag = 0;
}
