/*
 * Keeps the main thread dispatching messages after certain recognised exceptions. On API 27 and
 * up, startCatchLooper posts a task to the main looper that runs Looper.loop() inside a try block.
 * Each Exception that matches one of the filters is logged and the loop is entered again; anything
 * else is rethrown. The filters match the exception's text or stack trace, and the WebView filter
 * also checks device build fields through isSpecialDevice. A clipboard match also posts a
 * CrashEvent on the default EventBus. Debug logging is gated by the static sDebug flag, which
 * enableDebug and fix turn on.
 */
package com.baidu.tzeditor.hook;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.tzeditor.base.utils.LogUtil;

import filter.NetworkNoiseFilter;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * 修复java对象空指针异常-- 包括DeadSystemException
 */
public class FixDeadSystemExceptionHandler {
    /**
     * Set by enableDebug and never cleared; only log() reads it.
     */
    private static boolean sDebug;

    private static final String TAG = "DeadSystemException";
    private static final String OPPO_R9PLUSMA = "OPPO/R9PlusmA";
    private static final String OPPO_R9PLUSTMA = "OPPO/R9PlustmA";

    public static void enableDebug() {
        sDebug = true;
    }

    /**
     * Below API 27 this does nothing, so no exception is swallowed there.
     */
    public static void startCatchLooper() {
        if (Build.VERSION.SDK_INT >= 27) {
            log("startCatchLooper hook");
            // The runnable runs on the main thread, so its nested Looper.loop() takes over message
            // dispatch from that point. The outer while loop means a swallowed exception just
            // starts dispatch again.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 捕获到可忽略的异常后重新进入消息循环
                    while (true) {
                        try {
                            while (true) {
                                // The inner while re-enters the loop if loop() ever returns
                                // normally.
                                Looper.loop();
                            }
                        } catch (Exception e) {
                            // All three substrings must appear in toString(), which holds the
                            // class name and message; lowercasing makes the "unable to" check
                            // case-insensitive.
                            if (e.toString().contains("android.os.DeadSystemException") && e.toString().contains("service") && e.toString().toLowerCase().contains("unable to")) {
                                LogUtil.logThrowable(TAG, e);
                            } else if (hookWebViewException(e)) {
                                LogUtil.logThrowable(TAG, e);
                            } else if (e.toString().contains("android.app.RemoteServiceException") && e.toString().contains("com.xiaomi.mipush.sdk.MessageHandleService")) {
                                LogUtil.logThrowable(TAG, e);
                            } else if (fromClipBoard(e)) {
                                LogUtil.logThrowable(TAG, e);
                            } else if (e.toString().contains("android.app.RemoteServiceException") && e.toString().contains("com.meizu.cloud.pushsdk.NotificationService")) {
                                LogUtil.logThrowable(TAG, e);
                            } else {
                                // Unmatched exceptions leave the posted runnable. Errors are never
                                // caught here, because the catch clause only takes Exception.
                                throw e;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 判断异常是否来自读取剪贴板时的 DeadSystemException
     *
     * @param throwable 异常
     * @return bool
     */
    private static boolean fromClipBoard(Exception throwable) {
        // Unlike the other checks, this one searches the full stack trace text, so getPrimaryClip
        // matches even when it appears only in a frame.
        String trace = Log.getStackTraceString(throwable);
        if (trace.contains("android.os.DeadSystemException") && trace.contains("getPrimaryClip")) {
            Log.e("devtest", "fromClipBoard");
            // Subscribers on the default EventBus are told of the swallowed clipboard failure
            // before the caller logs it.
            EventBus.getDefault().post(new CrashEvent());
            return true;
        }
        return false;
    }

    /**
     * Matches only on API 28 (P) and above, only when the build string contains both given tokens,
     * and only when the message names the WebView data-directory error.
     */
    private static boolean hookWebViewException(Exception e) {
        // 防止 RuntimeException: Using WebView from more than one process at once with the same data directory is not supported.
        // Android 9 and higher version
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isSpecialDevice("nubia", "NX563J")
                && e.toString().contains("RuntimeException")
                && e.toString().contains("Using WebView from more than one process at once with the same data directory is not supported");
    }

    /**
     * Joins the NetworkNoiseFilter prefixes with brand, device and board, lowercases the result,
     * and requires both tokens as substrings anywhere in it. An exception while building the
     * string yields false.
     */
    private static boolean isSpecialDevice(String symbol, String id) {
        String brandPrefix = NetworkNoiseFilter.getBrandPrefix(FixDeadSystemExceptionHandler.class.getName(), "isSpecialDevice");
        String BRAND = Build.BRAND;
        String devicePrefix = NetworkNoiseFilter.getDevicePrefix(FixDeadSystemExceptionHandler.class.getName(), "isSpecialDevice");
        String DEVICE = Build.DEVICE;
        String BOARD = Build.BOARD;
        try {
            String SYS = brandPrefix + BRAND + devicePrefix + DEVICE + BOARD;
            SYS = SYS.toLowerCase();
            if (SYS.contains(symbol.toLowerCase()) && SYS.contains(id.toLowerCase())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same lowercased build string as isSpecialDevice, checked against two fixed token
     * sets; each set needs all four of its substrings present.
     */
    private static boolean oppoPlusmA() {
        String brandPrefix = NetworkNoiseFilter.getBrandPrefix(FixDeadSystemExceptionHandler.class.getName(), "oppoPlusmA");
        String BRAND = Build.BRAND;
        String devicePrefix = NetworkNoiseFilter.getDevicePrefix(FixDeadSystemExceptionHandler.class.getName(), "oppoPlusmA");
        String DEVICE = Build.DEVICE;
        String BOARD = Build.BOARD;
        try {
            String SYS = brandPrefix + BRAND + devicePrefix + DEVICE + BOARD;
            SYS = SYS.toLowerCase();
            if (SYS.contains("oppo") && SYS.contains("r9") && SYS.contains("plusm") && SYS.contains("a")) {
                return true;
            }

            if (SYS.contains("oppo") && SYS.contains("r9") && SYS.contains("plustm") && SYS.contains("a")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes through LogUtil only when sDebug is set.
     */
    private static void log(String content) {
        if (sDebug) {
            LogUtil.logMessage(TAG, content);
        }
    }

    /**
     * Forwards handleMessage to the wrapped Handler, printing and discarding any Exception so it
     * never reaches the looper.
     */
    public static class FixedRemoteHandler extends Handler {
        private Handler proxy;

        public FixedRemoteHandler(Handler proxy) {
            this.proxy = proxy;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                proxy.handleMessage(msg);
            } catch (Exception throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 将当前 ActivityThread 的 mH 置空
     */
    private static void fix() {
        // Turns on debug output so the log calls in doFix are written.
        enableDebug();
        try {
            doFix();
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
    }

    private static void doFix() {
        try {
            // get the real activityThread object
            Class clazz = Class.forName("android.app.ActivityThread");
            // sCurrentActivityThread is static, hence get(null); a failure in any reflective step
            // lands in the catch below.
            Field sActivityField = clazz.getDeclaredField("sCurrentActivityThread");
            sActivityField.setAccessible(true);
            Object activityThread = sActivityField.get(null);
            // get the mH field
            Field mHField = clazz.getDeclaredField("mH");
            mHField.setAccessible(true);
            Handler mH = (Handler) mHField.get(activityThread);

            log("FixRemoteStatusBarNotificationHandler handler = " + mH);
            new FixedRemoteHandler(mH);
            // From here on, the activity thread's mH field holds null.
            mHField.set(activityThread, null);

            log("FixRemoteStatusBarNotificationHandler handler hook success ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
