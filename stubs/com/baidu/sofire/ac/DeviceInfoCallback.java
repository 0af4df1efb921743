// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): the host's
// device-info callback; the tree only passes it along.
package com.baidu.sofire.ac;

public interface DeviceInfoCallback {
}
