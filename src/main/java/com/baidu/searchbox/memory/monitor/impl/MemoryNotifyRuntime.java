/*
 * Keeps one process-wide list of IMemoryNotify listeners. The list is filled from the list
 * provider when the singleton is built, then grown or shrunk through addMemoryNotify and
 * removeMemoryNotify. Because it is a CopyOnWriteArrayList, it can be iterated while other threads
 * add or remove listeners.
 */
package com.baidu.searchbox.memory.monitor.impl;

import com.baidu.searchbox.memory.monitor.ioc.IMemoryNotify;
import com.baidu.searchbox.memory.monitor.ioc.IMemoryNotify_MemoryNotifyRuntime_ListProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import holder.ActionListResult;
import holder.ActionListResultCreator;

public class MemoryNotifyRuntime {
    List<IMemoryNotify> mNotifies;
    ActionListResult<IMemoryNotify> mMemoryNotify;
    private static volatile MemoryNotifyRuntime sInstance = null;


    public MemoryNotifyRuntime() {
        // This has to run before the copy below, which reads the provider's list once at
        // construction.
        initmMemoryNotify();
        mNotifies = new CopyOnWriteArrayList<IMemoryNotify>();
        if (mMemoryNotify != null) {
            mNotifies.addAll(mMemoryNotify.getList());
        }

    }

    public static MemoryNotifyRuntime getInstance() {
        if (sInstance == null) {
            synchronized (MemoryNotifyRuntime.class) {
                // Double-checked locking on the volatile field ensures only one instance is
                // created, even when several threads make their first call at once.
                if (sInstance == null) {
                    sInstance = new MemoryNotifyRuntime();
                }
            }
        }
        return sInstance;
    }

    public void addMemoryNotify(IMemoryNotify notify) {
        mNotifies.add(notify);
    }

    public List<IMemoryNotify> getMemoryNotifyList() {
        return mNotifies;
    }

    public void initmMemoryNotify() {
        mMemoryNotify = ActionListResultCreator.create();
        mMemoryNotify.setListProvider(new IMemoryNotify_MemoryNotifyRuntime_ListProvider());
    }

    public void removeMemoryNotify(IMemoryNotify notify) {
        mNotifies.remove(notify);
    }
}
