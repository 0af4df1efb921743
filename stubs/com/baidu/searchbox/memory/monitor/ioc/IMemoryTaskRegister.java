// Stand-in for the memory monitor's task interface (searchbox memory-monitor IoC API, not in the
// tree and not served): a task of one type that the monitor thread runs.
package com.baidu.searchbox.memory.monitor.ioc;

public interface IMemoryTaskRegister {
    int getTaskType();

    void onMemoryTask();
}
