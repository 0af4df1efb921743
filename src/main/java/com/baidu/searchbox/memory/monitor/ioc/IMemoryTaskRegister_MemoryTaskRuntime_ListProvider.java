/*
 * Builds the memory task list with ControlMemoryTask first and WaterLevelMemoryTask second.
 */
package com.baidu.searchbox.memory.monitor.ioc;

import com.baidu.searchbox.memory.monitor.memtask.ControlMemoryTask;
import com.baidu.searchbox.memory.monitor.memtask.WaterLevelMemoryTask;

import j4.a_2;

import java.util.ArrayList;
import java.util.List;

public class IMemoryTaskRegister_MemoryTaskRuntime_ListProvider implements a_2 {
    public IMemoryTaskRegister_MemoryTaskRuntime_ListProvider() {
    }

    @Override
    public Object get() {
        // A fresh list with new task instances is built on each get call.
        List list = new ArrayList();
        list.add(new ControlMemoryTask());
        list.add(new WaterLevelMemoryTask());
        return list;
    }
}
