/*
 * Reads the active network from ConnectivityManager on every call and maps it to connected or not
 * and to a short type string. No state is cached except the context. The no-argument checks use
 * the context stored by init or refreshNetState, and otherwise fall back to AppContextHolder.
 */
package com.baidu.tzeditor.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state, read from ConnectivityManager at each call. The no-argument forms use the context
 * given to {@link #init} (the Application's, else AppContextHolder's).
 */
public final class NetUtils {

    /**
     * The strings getNetworkType returns.
     */
    public static final String NETWORK_NONE = "none";
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_2G = "2g";
    public static final String NETWORK_3G = "3g";
    public static final String NETWORK_4G = "4g";
    public static final String NETWORK_5G = "5g";
    public static final String NETWORK_UNKNOWN = "unknown";

    /**
     * Set by init and by refreshNetState; null until one of them runs.
     */
    private static Context sContext;

    private NetUtils() {
    }

    public static void init(Context context) {
        // Only the application context is kept, so this static field does not hold on to the
        // activity or receiver context it was given.
        sContext = context.getApplicationContext();
    }

    /** Called on each connectivity broadcast: re-reads the state and logs it. */
    public static void refreshNetState(Context context) {
        // Also stores the context, so the no-argument checks work after the first broadcast.
        init(context);
        AppLogger.i("NetUtils", "net state: " + getNetworkType(context));
    }

    /**
     * Same as isNetworkConnected().
     */
    public static boolean isNetworkAvailable() {
        return isNetworkConnected(appContext());
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(appContext());
    }

    public static boolean isNetworkConnected(Context context) {
        // No context, no connectivity service, or no active network all count as not connected.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "2g" ... "5g", "unknown" for other connected networks, "none" when offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as ethernet, are reported as
        // "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        // A mobile network is classed by its radio subtype; for example NETWORK_TYPE_HSPA gives
        // "3g" and NETWORK_TYPE_LTE gives "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4g.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            // Subtypes not listed above, including NETWORK_TYPE_UNKNOWN, give "unknown".
            default:
                return NETWORK_UNKNOWN;
        }
    }

    private static Context appContext() {
        // Falls back to the holder's Application when init has not been called.
        return sContext != null ? sContext : AppContextHolder.getContext();
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context gives no network, which callers read as offline.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
