/*
 * Publish-success notice that has getters but no setters, so only Gson's reflection fills it.
 * noticeId, taskId and userTaskId come from snake_case keys, while score and title map by field
 * name.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 发布成功的通知实体类
 */
public class PublishNoticeInfo {

    @SerializedName("notice_id")
    private String noticeId;

    private int score;

    @SerializedName("task_id")
    private String taskId;

    private String title;

    @SerializedName("user_task_id")
    private String userTaskId;

    public String getNoticeId() {
        return noticeId;
    }

    public int getScore() {
        return score;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getUserTaskId() {
        return userTaskId;
    }
}
