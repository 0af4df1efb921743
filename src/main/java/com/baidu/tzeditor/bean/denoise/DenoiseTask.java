package com.baidu.tzeditor.bean.denoise;

import com.google.gson.annotations.SerializedName;

/**
 * One denoise task as read from or written to JSON. It holds a task key, a sub type, a status
 * code, a result file string and a creation time kept as a string. Compare the status against the
 * TaskStatus constants nested in this class.
 */
public class DenoiseTask {

    @SerializedName("task_key")
    private String taskKey;

    @SerializedName("sub_type")
    private int subType;

    /**
     * An int that defaults to 0 when the key is absent. That default equals TaskStatus.RUNNING, so
     * a missing status reads as still running.
     */
    @SerializedName("task_status")
    private int taskStatus;

    @SerializedName("result_file")
    private String resultFile;

    @SerializedName("create_time")
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public String getResultFile() {
        return resultFile;
    }

    public int getSubType() {
        return subType;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setResultFile(String resultFile) {
        this.resultFile = resultFile;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Only -1, 0 and 4 are named here. Any other status, for example 2, matches none of these
     * constants, so checks against them all fall through.
     */
    public interface TaskStatus {
        //失败
        int FAILED = -1;
        //运行中
        int RUNNING = 0;
        //成功
        int SUCCESS = 4;
    }
}
