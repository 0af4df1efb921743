// Stand-in for the Baidu Push SDK's float-window life-cycle listener (Baidu Push SDK, not served).
package com.baidu.android.pushservice.ach.floatwindow;

public interface FloatWindowListener {
    void onShown();

    void onClicked(int action);

    void onHidden();

    void onClosed(int reason);

    void onTimeout(int reason);
}
