package com.baidu.tzeditor.bean.denoise;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of DenoiseTask entries.
 */
public class DenoiseResp {
    /**
     * Starts as an empty list, so a new instance, or one read from JSON without this key, returns
     * a non-null list. An explicit null, or a call to setTasks(null), replaces it with null.
     */
    private List<DenoiseTask> tasks = new ArrayList<>();

    public List<DenoiseTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<DenoiseTask> tasks) {
        this.tasks = tasks;
    }


}
