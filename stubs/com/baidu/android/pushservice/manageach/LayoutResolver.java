// Stand-in for the Baidu Push SDK's float-window layout chooser (Baidu Push SDK, not served). The
// SDK's layouts are not part of this build, so there is no layout to name: it answers 0 (no layout).
package com.baidu.android.pushservice.manageach;

public final class LayoutResolver {
    private LayoutResolver() {
    }

    public static int resolve(boolean canShow) {
        return 0;
    }
}
