/*
 * Lazily creates one shared holder of IMemoryTaskRegister entries, whose list comes from
 * IMemoryTaskRegister_MemoryTaskRuntime_ListProvider set in the constructor.
 */
package com.baidu.searchbox.memory.monitor.impl;

import com.baidu.searchbox.memory.monitor.ioc.IMemoryTaskRegister;
import com.baidu.searchbox.memory.monitor.ioc.IMemoryTaskRegister_MemoryTaskRuntime_ListProvider;

import java.util.List;

import holder.ActionListResult;
import holder.ActionListResultCreator;

public class MemoryTaskRuntime {
    ActionListResult<IMemoryTaskRegister> mMemoryTaskRegister;
    private static volatile MemoryTaskRuntime sInstance = null;

    public MemoryTaskRuntime() {
        initmMemoryTaskRegister();
    }

    public List<IMemoryTaskRegister> getMemoryTaskRegisterList() {
        // Returns null instead of throwing when the holder is missing, so callers must check the
        // result.
        if (mMemoryTaskRegister != null) {
            return mMemoryTaskRegister.getList();
        }
        return null;
    }

    public static MemoryTaskRuntime getInstance() {
        if (sInstance == null) {
            synchronized (MemoryTaskRuntime.class) {
                // Double-checked locking with a volatile field, so the lock is taken only while no
                // instance exists yet.
                if (sInstance == null) {
                    sInstance = new MemoryTaskRuntime();
                }
            }
        }
        return sInstance;
    }

    public void initmMemoryTaskRegister() {
        mMemoryTaskRegister = ActionListResultCreator.create();
        mMemoryTaskRegister.setListProvider(new IMemoryTaskRegister_MemoryTaskRuntime_ListProvider());
    }
}
