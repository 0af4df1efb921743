/*
 * Loads a native library once, when the class initializes, and exposes two native functions that
 * return strings. Each function is called through a synchronized wrapper that calls
 * BlockCounter.recordLaunch before the native call and BlockCounter.decrementCounter after it,
 * using the caller's Context. A failed load is swallowed and recorded in a flag that callers can
 * query. If the load failed, either native method throws UnsatisfiedLinkError, which the wrappers
 * pass on after the decrement.
 */
package com.baidu.sofire.antibot.nativeutil;

import android.content.Context;

import com.baidu.sofire.antibot.storage.BlockCounter;

public class NativeUtil {

    /**
     * Set only by the static initializer, and stays false when the library loads.
     */
    public static boolean loadFailed = false;

    static {
        try {
            // Catching Throwable also covers UnsatisfiedLinkError, so class initialization does
            // not fail because of the library.
            System.loadLibrary("abymg");
        } catch (Throwable e) {
            loadFailed = true;
        }
    }

    public native static String genAbtkJNI(String strJson, String data, String packageName,String envBehavior,String color);
    public native static String genOrUpdateNonceJNI(String gwl,String gh,String createTime, String wlType, String scene, String sign);

    /**
     * Both wrappers share the class lock, so native calls never overlap. The decrement, which
     * releases the lock recordLaunch took, runs even when the native call throws.
     */
    public synchronized static String genAbtk(Context context, String strJson, String data, String packageName, String envBehavior, String color) {
        BlockCounter.recordLaunch(context);
        try {
            return genAbtkJNI(strJson, data, packageName, envBehavior, color);
        } finally {
            BlockCounter.decrementCounter(context);
        }
    }

    public synchronized static String genOrUpdateNonce(Context context, String gwl, String gh, String createTime, String wlType, String scene, String sign) {
        BlockCounter.recordLaunch(context);
        try {
            return genOrUpdateNonceJNI(gwl, gh, createTime, wlType, scene, sign);
        } finally {
            BlockCounter.decrementCounter(context);
        }
    }

    /**
     * Reports the flag only; the native methods stay callable either way.
     */
    public static boolean isSoLoadFail() {
        return loadFailed;
    }
}
