/*
 * Task type 2 reads the cached MemInfo and calls onTrimMem on every non-null IMemoryNotify
 * subscriber with its memory level. It notifies only when the level is set and is not Normal.
 */
package com.baidu.searchbox.memory.monitor.memtask;

import android.util.Log;

import com.baidu.searchbox.config.AppConfig;
import com.baidu.searchbox.memory.monitor.impl.MemInfo;
import com.baidu.searchbox.memory.monitor.impl.MemLevel;
import com.baidu.searchbox.memory.monitor.impl.MemoryNotifyRuntime;
import com.baidu.searchbox.memory.monitor.ioc.IMemoryNotify;
import com.baidu.searchbox.memory.monitor.ioc.IMemoryTaskRegister;
import com.baidu.searchbox.memory.monitor.utils.MemoryInfoUtils;

import java.util.List;

public class ControlMemoryTask implements IMemoryTaskRegister {

    private void notifyMem(MemInfo memInfo) {
        if (memInfo == null) {
            Log.d("MemoryTask", "memInfo is null in notifyMem");
            return;
        }
        List<IMemoryNotify> notifyList =
            MemoryNotifyRuntime.getInstance().getMemoryNotifyList();
        // No subscribers, a missing level or a Normal level all end the call without notifying
        // anyone.
        if (notifyList == null || notifyList.size() == 0
                || memInfo.getMemLevel() == null ||
                memInfo.getMemLevel() == MemLevel.Normal) {
            return;
        }

        for (IMemoryNotify sub : notifyList) {
            if (sub != null) {
                sub.onTrimMem(memInfo.getMemLevel(), memInfo);
            }
        }
    }

    @Override
    public int getTaskType() {
        // Matched against msg.what in MemMsgHandlerThread.handleMessage.
        return 2;
    }

    public void notifyMemInfo() {
        MemInfo memInfo = MemoryInfoUtils.getCacheMemoryData();
        notifyMem(memInfo);
        if (AppConfig.isDebug()) {
            Log.d("MemoryTask", "run task notifyMemInfo");
        }
    }

    @Override
    public void onMemoryTask() {
        notifyMemInfo();
    }
}
