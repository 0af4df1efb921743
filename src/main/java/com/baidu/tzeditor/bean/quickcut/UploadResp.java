package com.baidu.tzeditor.bean.quickcut;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the id and task key returned for an upload, mapped from the keys id and task_key.
 */
public class UploadResp {
    @SerializedName("id")
    private String id;

    @SerializedName("task_key")
    private String taskKey;

    public String getId() {
        return id;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }
}
