/*
 * Gson response model with three string values read from the keys export_id, success and
 * task_reward_toast.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class AudioCaptionUploadResp {

    @SerializedName("export_id")
    private String exportId;

    /**
     * Parsed as text rather than a boolean, so callers compare string content; a JSON true arrives
     * here as the string "true".
     */
    @SerializedName("success")
    private String success;

    @SerializedName("task_reward_toast")
    private String taskRewardToast;

    public String getExportId() {
        return exportId;
    }

    public String getSuccess() {
        return success;
    }

    public String getTaskRewardToast() {
        return taskRewardToast;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public AudioCaptionUploadResp setTaskRewardToast(String taskRewardToast) {
        this.taskRewardToast = taskRewardToast;
        return this;
    }
}
