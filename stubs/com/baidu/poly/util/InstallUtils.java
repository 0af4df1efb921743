// Stand-in for the Poly cashier SDK's environment checks (com.baidu.poly.util.InstallUtils).
package com.baidu.poly.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.poly.statistics.StatisticsEvent;

public final class InstallUtils {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private InstallUtils() {}

    public static boolean isAliPayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An activity that is neither finishing nor destroyed. */
    public static boolean isValidActivity(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Installed-app statistics are not collected by this build: there is no event (null). */
    public static StatisticsEvent getInstalledAppsStatisticsData() {
        return null;
    }
}
