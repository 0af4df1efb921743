/*
 * Runs Looper.loop() for the calling thread in an endless loop. A Throwable whose text names a
 * NullPointerException from getClass() on a null reference is logged and the loop is entered
 * again; every other Throwable is rethrown.
 */
package com.baidu.tzeditor.hook;

import android.os.Looper;

import com.baidu.tzeditor.base.utils.LogUtil;

class LooperCatchRunnable implements Runnable {

    public LooperCatchRunnable() {
    }

    @Override
    public void run() {
        while (true) {
            try {
                Looper.loop();
            }catch (Throwable throwable) {
                if (throwable.toString().contains("NullPointerException") && throwable.toString().contains("Attempt to invoke virtual method 'java.lang.Class java.lang.Object.getClass()' on a null object reference")) {
                    LogUtil.logThrowable("DeadSystemException", throwable);
                }else {
                    throw  throwable;
                }
            }
        }
    }
}
