// Stand-in for the memory monitor's listener interface (searchbox memory-monitor IoC API, not in
// the tree and not served): told when memory reaches a non-normal level.
package com.baidu.searchbox.memory.monitor.ioc;

import com.baidu.searchbox.memory.monitor.impl.MemInfo;
import com.baidu.searchbox.memory.monitor.impl.MemLevel;

public interface IMemoryNotify {
    void onTrimMem(MemLevel level, MemInfo memInfo);
}
