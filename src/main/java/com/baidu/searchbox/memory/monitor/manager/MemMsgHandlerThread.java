/*
 * Runs memory tasks on a dedicated background looper. runTask records a MemTaskInfo by task type
 * and posts an empty message delayed by its foreground period. On the looper thread, handleMessage
 * then runs every registered IMemoryTaskRegister whose getTaskType equals msg.what. A looping task
 * reposts itself, choosing the foreground or background period from the app state at that moment.
 * The thread must be started before runTask, because the handler is built from getLooper.
 */
package com.baidu.searchbox.memory.monitor.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.searchbox.appframework.BdBoxActivityManager;
import com.baidu.searchbox.config.AppConfig;
import com.baidu.searchbox.memory.monitor.impl.MemoryTaskRuntime;
import com.baidu.searchbox.memory.monitor.ioc.IMemoryTaskRegister;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemMsgHandlerThread extends HandlerThread implements Handler.Callback {
    private static final String TAG = "MemMsgHandlerThread";
    /**
     * Static, so every instance shares one handler; it is created once, on the looper of whichever
     * instance first calls runTask.
     */
    private static Handler mWorkerHandler;
    /**
     * Keyed by task type; a later runTask with the same type replaces the entry, and handleMessage
     * reads the latest entry to decide on rescheduling.
     */
    private final Map<Integer, MemTaskInfo> mTaskInfoMap = new ConcurrentHashMap();

    /**
     * The task list is fetched once, when the object is built; if it is null or empty, every
     * message is dropped and nothing is rescheduled.
     */
    private List<IMemoryTaskRegister> tasks = MemoryTaskRuntime.getInstance().getMemoryTaskRegisterList();
    public MemMsgHandlerThread(String name) {
        super(name);
    }

    private void initHandler() {
        if (mWorkerHandler == null) {
            mWorkerHandler = new Handler(this.getLooper(), this);//callback &  msg
        }

    }

    /**
     * 在Handler中对msg做判断执行任务
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if(tasks == null || tasks.size() == 0){
           return true;
        }
        for (IMemoryTaskRegister task : tasks) {
            if (msg.what == task.getTaskType()) {
                task.onMemoryTask();
            }
        }
        // Rescheduling happens after the tasks run, so the next delay counts from the end of this
        // run; a type with no recorded info, or with isLoop false, runs only once.
        MemTaskInfo memTaskInfo = (MemTaskInfo)this.mTaskInfoMap.get(msg.what);
        if (memTaskInfo != null && memTaskInfo.isLoop()) {
            if (BdBoxActivityManager.isForeground()) {
                this.mWorkerHandler.sendEmptyMessageDelayed(msg.what, memTaskInfo.getForegroundPeriod());
            } else {
                this.mWorkerHandler.sendEmptyMessageDelayed(msg.what, memTaskInfo.getBackgroundPeriod());
            }
        }
        return true;
    }

    public synchronized void runTask(MemTaskInfo memTaskInfo) {
        if (memTaskInfo != null) {
            initHandler();
            this.mTaskInfoMap.put(memTaskInfo.getTaskType(), memTaskInfo);
            // The first run always waits the foreground period, even when the app is in the
            // background.
            this.mWorkerHandler.sendEmptyMessageDelayed(memTaskInfo.getTaskType(), memTaskInfo.getForegroundPeriod());
            if (AppConfig.isDebug()) {
                Log.d(TAG, "start Memory task,Type = " + memTaskInfo.getTaskType());
            }

        }
    }

    public static class MemTaskInfo {
        private int taskType;
        private boolean isLoop;
        private long foregroundPeriod;
        private long backgroundPeriod;

        public MemTaskInfo(int taskType, boolean isLoop, long foregroundPeriod,long backgroundPeriod) {
            this.taskType = taskType;
            this.isLoop = isLoop;
            this.foregroundPeriod = foregroundPeriod;
            this.backgroundPeriod = backgroundPeriod;
        }

        public long getBackgroundPeriod() {
            return backgroundPeriod;
        }

        public long getForegroundPeriod() {
            return foregroundPeriod;
        }

        public int getTaskType() {
            return this.taskType;
        }

        public boolean isLoop() {
            return this.isLoop;
        }

        public void setBackgroundPeriod(int backgroundPeriod) {
            this.backgroundPeriod = backgroundPeriod;
        }

        public void setForegroundPeriod(int foregroundPeriod) {
            this.foregroundPeriod = foregroundPeriod;
        }

        public void setLoop(boolean loop) {
            this.isLoop = loop;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }
    }
}
