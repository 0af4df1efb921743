// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the end-of-call
// callback of a plug-in method call.
package com.baidu.sofire.ac;

public interface Callback {
    void onEnd(Object... results);
}
