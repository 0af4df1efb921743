/*
 * Owns one static MemMsgHandlerThread that runs memory tasks. startMonitor creates and starts it
 * once, sendTask forwards tasks to it, and stopMonitor quits it safely and clears it. Tasks sent
 * before start or after stop are dropped without notice, because sendTask returns early while the
 * thread field is null.
 */
package com.baidu.searchbox.memory.monitor;

import android.util.Log;

import com.baidu.searchbox.config.AppConfig;
import com.baidu.searchbox.memory.monitor.manager.MemMsgHandlerThread;

public class MemoryMonitor {
    private static final String TAG = "Memory-Monitor";
    private static final boolean DEBUG = AppConfig.isDebug();

    public static final int MSG_MEM_WATERLEVEL = 0x01;
    public static final int MSG_MEM_CONTROL = 0x02;

    private static MemMsgHandlerThread memMsgHandlerThread;
    private static boolean isStart = false;

    public static void sendTask(MemMsgHandlerThread.MemTaskInfo task) {
        // Reads the field once into a local, so the null check and the runTask call use the same
        // thread object.
        MemMsgHandlerThread handlerThread = memMsgHandlerThread;
        if(handlerThread == null || task == null){
            return;
        }

        handlerThread.runTask(task);
    }


    public static void startMonitor() {
        if(isStart){
            return;
        }

        memMsgHandlerThread = new MemMsgHandlerThread("MemMsgManager");
        memMsgHandlerThread.start();
        isStart = true;
        if(DEBUG) Log.i(TAG, "MemMsgHandlerThread is start");
    }

    public static void stopMonitor() {
        if(!isStart){
            return;
        }

        if(memMsgHandlerThread != null){
            memMsgHandlerThread.quitSafely();
            memMsgHandlerThread = null;
            if(DEBUG) Log.i(TAG, "MemMsgHandlerThread is stop");
        }

        isStart = false;
    }
}
