// Stand-in for the memory monitor's per-business memory topic (searchbox memory-monitor IoC API,
// not in the tree and not served).
package com.baidu.searchbox.memory.monitor.ioc;

public interface ITopicInfo {
    String getName();

    String getMemoryInfo();
}
