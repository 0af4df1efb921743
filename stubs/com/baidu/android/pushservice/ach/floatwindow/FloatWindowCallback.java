// Stand-in for the Baidu Push SDK's float-window part handle (Baidu Push SDK, not served); the tree
// only passes it along.
package com.baidu.android.pushservice.ach.floatwindow;

public interface FloatWindowCallback {
}
