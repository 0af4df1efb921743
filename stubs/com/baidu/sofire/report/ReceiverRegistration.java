// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): a plug-in's
// broadcast receiver registration.
package com.baidu.sofire.report;

import android.content.IntentFilter;

public class ReceiverRegistration {
    public final String key;
    public final IntentFilter intentFilter;
    public final String receiver;
    public final String permission;

    public ReceiverRegistration(String key, IntentFilter intentFilter, String receiver, String permission) {
        this.key = key;
        this.intentFilter = intentFilter;
        this.receiver = receiver;
        this.permission = permission;
    }
}
