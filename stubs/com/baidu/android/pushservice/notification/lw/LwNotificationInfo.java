// Stand-in for the Baidu Push SDK's lock-screen notification record (Baidu Push SDK, not served); the
// tree only passes it along.
package com.baidu.android.pushservice.notification.lw;

public class LwNotificationInfo {
}
