// Stand-in for the Poly cashier SDK's connectivity check (com.baidu.poly.util.NetworkUtil).
package com.baidu.poly.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.poly.app.AppContext;

public final class NetworkUtil {
    private NetworkUtil() {}

    public static boolean isNetworkAvailable() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
