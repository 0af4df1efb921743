// Stand-in for the memory monitor's plugin registration service (searchbox memory-monitor IoC API,
// not in the tree and not served).
package com.baidu.searchbox.memory.monitor.ioc;

public interface IPluginRegister {
    void registerPluginNotify(IMemoryNotify notify);

    void unRegisterPluginNotify(IMemoryNotify notify);
}
