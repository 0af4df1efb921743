/*
 * Starts the memory monitor thread and then queues two periodic tasks whose settings come from the
 * "mem_config" store. The water-level task is sent only when the UBC upload type for "3654" equals
 * "1". The control task is sent only when "memory_ctrl_switch" equals "1", and that switch
 * defaults to "0". Periods are stored as seconds and passed on in milliseconds.
 */
package com.baidu.searchbox.memory.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.pyramid.runtime.service.ServiceManager;
import com.baidu.searchbox.config.AppConfig;
import com.baidu.searchbox.memory.monitor.manager.MemMsgHandlerThread;
import com.baidu.searchbox.memorymonitorconfig.MemoryKV;
import com.baidu.ubc.UBCManager;

public class MemoryTaskMonitor {
    private static final boolean DEBUG = AppConfig.isDebug();
    private static final String TAG = "MemoryTaskMonitor";
    private static final String MEMORY_CTRL_OPEN_TYPE = "1";//等于1则打开，否则关闭
    private static final String ACTIVE_UPLOAD_TYPE = "1";//等于1则允许上传，否则不允许

    private static void sendMemoryCtrlTask(){
        try {
            String memCtrlSwitch = MemoryKV.getInstance().getStringWrapper("mem_config", "memory_ctrl_switch", "0");
            if(DEBUG) Log.i(TAG, "Memory ctrl task switch :" + memCtrlSwitch);
            if(TextUtils.equals(memCtrlSwitch, MEMORY_CTRL_OPEN_TYPE)){
                String ctrlPeriod = MemoryKV.getInstance().getStringWrapper("mem_config", "memory_ctrl_period", "30");
                // A non-numeric stored value throws NumberFormatException here, and the empty
                // catch below swallows it, so no control task is sent.
                int ctrlPeriodInt = Integer.parseInt(ctrlPeriod);
                if(DEBUG) Log.i(TAG, "Memory ctrl task ctrlPeriod :" + ctrlPeriodInt);

                String ctrlBackPeriod = MemoryKV.getInstance().getStringWrapper("mem_config", "memory_ctrl_back_period", "60");
                int ctrlBackPeriodInt = Integer.parseInt(ctrlBackPeriod);
                if(DEBUG) Log.i(TAG, "Memory ctrl task ctrlBackPeriod :" + ctrlBackPeriodInt);

                // Seconds become milliseconds, so the defaults 30 and 60 yield 30000 and 60000.
                // Multiplying by 1000L does the arithmetic in long.
                MemoryMonitor.sendTask(new MemMsgHandlerThread.MemTaskInfo(MemoryMonitor.MSG_MEM_CONTROL, true, ctrlPeriodInt * 1000L, ctrlBackPeriodInt * 1000L));
            }
        }catch (NumberFormatException e){
        }
    }

    private static void sendMemoryWaterLevelTask(){
        try {
            UBCManager manager = ServiceManager.getService(UBCManager.SERVICE_REFERENCE);
            String upLoadType = manager.getUploadType("3654");
            if(!TextUtils.equals(ACTIVE_UPLOAD_TYPE, upLoadType)){
                if(DEBUG) Log.i(TAG, "UBC don't upload, type: "+ upLoadType);
                return;
            }

            String waterlevelPeriod = MemoryKV.getInstance().getStringWrapper("mem_config", "memory_waterlevel_period", "60");
            int waterlevelPeriodLong = Integer.parseInt(waterlevelPeriod);
            if(DEBUG) Log.i(TAG, "Memory water level period :" + waterlevelPeriodLong);

            // The same period is used for both timing arguments, so the default "60" gives 60000
            // ms for each.
            MemoryMonitor.sendTask(new MemMsgHandlerThread.MemTaskInfo(MemoryMonitor.MSG_MEM_WATERLEVEL, true, waterlevelPeriodLong * 1000L, waterlevelPeriodLong * 1000L));
        }catch (NumberFormatException e){
        }
    }

    public static void startMemoryTaskMonitor(){
        // The thread has to exist before the tasks are sent, because MemoryMonitor.sendTask drops
        // any task while the thread is null.
        MemoryMonitor.startMonitor();
        sendMemoryWaterLevelTask();
        sendMemoryCtrlTask();
    }

    public static void stopMemoryTaskMonitor(){
        MemoryMonitor.stopMonitor();
    }
}
