// Stand-in for the Baidu Push SDK's notification style provider (Baidu Push SDK, not served).
package com.baidu.android.pushservice.ach.style;

import android.content.Context;

public interface StyleProvider {
    int getNotifyStyle(Context context);

    int getRingerMode(Context context);

    int getLockscreenMode(Context context);
}
