// Stand-in for the searchbox cloud-control processor table (Baidu SDK, not served): the processor
// for each key of the cloud-control answer. No answer arrives in this build (see CloudControlManager).
package com.baidu.searchbox.cloudcontrol.processor;

import java.util.HashMap;
import java.util.Map;

public class DataProcessors {
    private final Map<String, Object> processors = new HashMap<>();

    public void addProcessor(String key, Object processor) {
        processors.put(key, processor);
    }
}
