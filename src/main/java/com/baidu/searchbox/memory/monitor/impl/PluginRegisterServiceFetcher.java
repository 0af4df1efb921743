/*
 * Provides IPluginRegister as a service by returning a new PluginRegisterManager, and every such
 * manager uses the same MemoryNotifyRuntime list.
 */
package com.baidu.searchbox.memory.monitor.impl;

import com.baidu.pyramid.runtime.service.ServiceNotFoundException;
import com.baidu.searchbox.memory.monitor.ioc.IPluginRegister;

import fetcher.ServiceFetcher;

public class PluginRegisterServiceFetcher extends ServiceFetcher<IPluginRegister> {
    @Override
    public IPluginRegister createService() throws ServiceNotFoundException {
        return new PluginRegisterManager();
    }
}
