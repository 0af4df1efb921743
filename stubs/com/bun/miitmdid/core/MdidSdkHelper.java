// Stand-in for the MSA device-identifier (OAID) SDK (MSA SDK, not served by Maven Central). The
// device's identifier service is not present, so initialisation reports failure (-1) and the
// listener is never called.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnable, IIdentifierListener listener) {
        return -1;
    }
}
