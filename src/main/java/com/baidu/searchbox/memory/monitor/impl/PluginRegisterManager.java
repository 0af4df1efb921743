/*
 * Lets plugins register and unregister IMemoryNotify listeners by forwarding each call to the
 * shared MemoryNotifyRuntime list.
 */
package com.baidu.searchbox.memory.monitor.impl;

import com.baidu.searchbox.memory.monitor.ioc.IMemoryNotify;
import com.baidu.searchbox.memory.monitor.ioc.IPluginRegister;

public class PluginRegisterManager implements IPluginRegister {
    @Override
    public void registerPluginNotify(IMemoryNotify notify) {
        MemoryNotifyRuntime memoryNotifyRuntime = MemoryNotifyRuntime.getInstance();
        // Adds without checking for duplicates, so registering the same listener twice stores it
        // twice, and one unregister call removes only one of those entries.
        memoryNotifyRuntime.addMemoryNotify(notify);
    }

    @Override
    public void unRegisterPluginNotify(IMemoryNotify notify) {
        MemoryNotifyRuntime memoryNotifyRuntime = MemoryNotifyRuntime.getInstance();
        memoryNotifyRuntime.removeMemoryNotify(notify);
    }
}
