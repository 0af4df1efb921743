/*
 * Carries share-count data for a scene: a limit, the scene name, a share count and a used count,
 * read and written through plain accessors.
 */
package com.baidu.tzeditor.bean.bd;

import com.google.gson.annotations.SerializedName;

public class AiGenerateAddShareBean {
    private int limit;
    private String scene;
    /**
     * Only this field needs an explicit key, "share_times"; the other fields bind to keys equal to
     * their names.
     */
    @SerializedName("share_times")
    private int shareTimes;
    /**
     * Like the other int fields, it stays 0 when not supplied.
     */
    private int used;

    public int getLimit() {
        return limit;
    }

    public String getScene() {
        return scene;
    }

    public int getShareTimes() {
        return shareTimes;
    }

    public int getUsed() {
        return used;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
