/*
 * Clears the pending finisher tasks of android.app.QueuedWork whenever ActivityThread's main
 * handler dispatches one of a fixed set of message codes. fixSpANR reaches ActivityThread.mH by
 * reflection and replaces its mCallback. An existing callback is wrapped in a dynamic proxy backed
 * by HandlerCallbackProxy, while an empty slot gets a StandaloneHandlerCallback. Both paths call
 * tryHookHandlerCallback before the message is handled further, and that method calls
 * hookQueueWork for matching codes. hookQueueWork caches the sFinishers field and its list in
 * static fields on first success and reuses them afterwards. testANR and testANRPre26 fill
 * QueuedWork with slow tasks.
 */
package com.baidu.tzeditor.hook;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 解决 关于 SharedPreference 的ANR 问题
 */
public class FixSpANRUtil {

    private static final String TAG = "FixSpANRUtil";
    /**
     * Reflective handle to QueuedWork.sFinishers, set by hookQueueWork and reused on later calls.
     */
    public static Field sFinishersField;

    static boolean hasHook;
    private static boolean sDebug;
    public static void enableDebug() {
        sDebug = true;
    }

    /**
     * Needs the main ActivityThread to exist. Any reflective failure before the final set is
     * printed and leaves mH's callback as it was.
     */
    public static void fixSpANR() {
        try {
            // get mH
            Class clazz = Class.forName("android.app.ActivityThread");
            Field sActivityThreadField = clazz.getDeclaredField("sCurrentActivityThread");
            sActivityThreadField.setAccessible(true);
            Object activityThread = sActivityThreadField.get(null);
            Field mHandlerField = clazz.getDeclaredField("mH");
            mHandlerField.setAccessible(true);
            Handler handler = (Handler) mHandlerField.get(activityThread);

            log("handler = "+handler);

            // hook callback
            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            Handler.Callback callback = (Handler.Callback) mCallbackField.get(handler);
            log("callback1 = "+callback);

            HandlerCallbackProxy handlerCallbackProxy = new HandlerCallbackProxy(callback);

            if (callback != null) {
                // Wrapping is skipped when the current callback is a StandaloneHandlerCallback or
                // a HandlerCallbackProxy instance. Otherwise the proxy implements Handler.Callback
                // and routes every call through HandlerCallbackProxy.invoke.
                boolean isToHook = !(callback instanceof HandlerCallbackProxy || callback instanceof StandaloneHandlerCallback);
                if (isToHook) {
                    callback = (Handler.Callback) Proxy.newProxyInstance(Handler.Callback.class.getClassLoader()
                            , new Class[]{Handler.Callback.class}, handlerCallbackProxy);
                }
            } else {
                // With no existing callback, a plain StandaloneHandlerCallback is installed instead of
                // a proxy.
                callback = new StandaloneHandlerCallback();
            }

            // In the skip case this writes back the same object mH already held.
            mCallbackField.set(handler, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a call has exactly one argument, that argument is cast to Message and checked first.
     * The call and its return value then pass through to the original callback, so whether mH's
     * own handleMessage runs is decided as before.
     */
    public static class HandlerCallbackProxy implements InvocationHandler {
        private Object originalCallback;

        public HandlerCallbackProxy(Object originalCallback) {
            this.originalCallback = originalCallback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (args != null && args.length == 1) {
                Message msg = (Message) args[0];
                tryHookHandlerCallback(msg);
            }
            return method.invoke(originalCallback, args);
        }
    }

    /**
     * The private constructor means only code in this class, in practice fixSpANR, creates it.
     */
    public static class StandaloneHandlerCallback implements Handler.Callback {

        private StandaloneHandlerCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            tryHookHandlerCallback(msg);

            // Returning false lets dispatchMessage go on to mH's own handleMessage, so the message
            // is still processed normally.
            return false;
        }
    }

    /**
     * These values are compared against msg.what in tryHookHandlerCallback.
     */
    public static final int STOP_SERVICE                = 116;
    public static final int PAUSE_ACTIVITY              = 101;
    public static final int STOP_ACTIVITY_SHOW          = 103;
    public static final int STOP_ACTIVITY_HIDE          = 104;
    public static final int EXECUTE_TRANSACTION         = 159;
    public static final int PAUSE_ACTIVITY_FINISHING    = 102;
    public static final int ENTER_ANIMATION_COMPLETE    = 149;
    public static final int SERVICE_ARGS                = 115;
    public static final int SLEEPING                    = 137;
    /**
     * 收到这些消息时清空 QueuedWork 中等待执行的任务
     */
    private static void tryHookHandlerCallback(Message msg) {
        if (msg == null) {
            return;
        }

        // Any code not listed falls through without touching QueuedWork.
        switch (msg.what) {
            case STOP_SERVICE:
            case PAUSE_ACTIVITY:
            case STOP_ACTIVITY_SHOW:
            case STOP_ACTIVITY_HIDE:
            case ENTER_ANIMATION_COMPLETE:
            case SERVICE_ARGS:
            case SLEEPING:
            case EXECUTE_TRANSACTION:
            case PAUSE_ACTIVITY_FINISHING:
                hookQueueWork();
                break;
        }
    }

    /**
     * Holds the list read from sFinishers on the first successful hookQueueWork.
     */
    public static LinkedList<Runnable> sWorkPost26;
    public static ConcurrentLinkedQueue<Runnable> sWorkPre26;

    private static void hookQueueWork() {
        try {
            // Once both caches are set, the cached list is cleared and written back into
            // sFinishers, so any list QueuedWork installed since then is replaced by the cached
            // one.
            if (sWorkPost26 != null && sFinishersField != null) {
                sWorkPost26.clear();
                sFinishersField.set(null, sWorkPost26);
            } else {
                // First run: look up the field, cache it and its list, then clear the list. If the
                // field is missing or its value is not a LinkedList, the exception is printed and
                // a cache stays null, so the lookup runs again on the next matching message.
                Class queuedWorkClass = Class.forName("android.app.QueuedWork");
                sFinishersField = queuedWorkClass.getDeclaredField("sFinishers");
                sFinishersField.setAccessible(true);
                sWorkPost26 = (LinkedList<Runnable>) sFinishersField.get(null);
                // Clearing drops the queued finishers without running them.
                sWorkPost26.clear();
                log("success hook ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs at error level, only when sDebug is set.
     */
    private static void log(String content) {
        if (sDebug) {
            Log.e(TAG, content);
        }
    }

    /**** 启动ANR测试相关 **/
    public static void testANR() {
        enableDebug();
        try {
            Class clazz = Class.forName("android.app.QueuedWork");

            Field debugField = clazz.getDeclaredField("DEBUG");
            debugField.setAccessible(true);
            debugField.set(null, true);

            Field sWorkField = clazz.getDeclaredField("sFinishers");
            sWorkField.setAccessible(true);

            // Fills a new list with 50 tasks that each sleep 1000 ms, 50 seconds of sleep in
            // total, and installs it as sFinishers after turning on QueuedWork's DEBUG flag.
            LinkedList<Runnable> linkedList = new LinkedList();
            for (int i = 0; i < 50; i++) {
                linkedList.add(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("devtest", "testANR begin");
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("devtest", "testANR done");
                    }
                });
            }
            sWorkField.set(null, linkedList);
            // Reads the field back and logs its size, which is 50 after a successful set.
            LinkedList<Runnable> test = (LinkedList) sWorkField.get(null);

            Log.e(TAG, "" + test.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "test done ");
    }

    /**
     * Targets the field sPendingWorkFinishers with one task sleeping 50000 ms. Where that field
     * does not exist, the catch prints the error and logs "anr test fail".
     */
    public static void testANRPre26() {
        enableDebug();
        try {
            Class clazz = Class.forName("android.app.QueuedWork");
            Field sWorkField = clazz.getDeclaredField("sPendingWorkFinishers");
            sWorkField.setAccessible(true);

            ConcurrentLinkedQueue linkedList = new ConcurrentLinkedQueue();
            linkedList.add(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            sWorkField.set(null, linkedList);
            ConcurrentLinkedQueue test = (ConcurrentLinkedQueue) sWorkField.get(null);

            Log.e(TAG, "" + test.size());

            Log.e(TAG, "anr test done ");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "anr test fail ");
        }

    }
}
