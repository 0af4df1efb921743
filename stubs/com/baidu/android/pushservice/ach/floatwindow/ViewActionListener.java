// Stand-in for the Baidu Push SDK's float-window view action listener (Baidu Push SDK, not served).
package com.baidu.android.pushservice.ach.floatwindow;

import android.view.View;

public interface ViewActionListener {
    void onClick(View view);

    void onClose(View view);
}
