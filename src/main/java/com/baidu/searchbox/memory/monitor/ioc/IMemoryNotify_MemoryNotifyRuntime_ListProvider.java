/*
 * Supplies a new, empty ArrayList each time get is called.
 */
package com.baidu.searchbox.memory.monitor.ioc;

import j4.a_2;

import java.util.ArrayList;

public class IMemoryNotify_MemoryNotifyRuntime_ListProvider implements a_2 {
    public IMemoryNotify_MemoryNotifyRuntime_ListProvider() {
    }

    @Override
    public Object get() {
        return new ArrayList();
    }
}
