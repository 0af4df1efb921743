package com.baidu.tzeditor.bean.quickcut.highlight;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response carrying a list of Recommends plus session and status fields.
 */
public class RecommendsData {
    @SerializedName("full_format")
    private String fullFormat;

    /**
     * Stored separately from the recommends list. The class does not check that it matches
     * recommends.size().
     */
    @SerializedName("rec_count")
    private int recCount;

    @SerializedName("rec_material_session_id")
    private String recMaterialSessionId;

    @SerializedName("recommends")
    private List<Recommends> recommends;

    /**
     * show_dynamic_load and task_finish are ints, not booleans, so the JSON must supply numbers.
     * Both read as 0 when absent.
     */
    @SerializedName("show_dynamic_load")
    private int showDynamicLoad;

    @SerializedName("task_finish")
    private int taskFinish;

    @SerializedName("toast")
    private String toast;

    public String getFullFormat() {
        return fullFormat;
    }

    public int getRecCount() {
        return recCount;
    }

    public String getRecMaterialSessionId() {
        return recMaterialSessionId;
    }

    public List<Recommends> getRecommends() {
        return recommends;
    }

    public int getShowDynamicLoad() {
        return showDynamicLoad;
    }

    public int getTaskFinish() {
        return taskFinish;
    }

    public String getToast() {
        return toast;
    }

    public void setFullFormat(String fullFormat) {
        this.fullFormat = fullFormat;
    }

    public void setRecCount(int recCount) {
        this.recCount = recCount;
    }

    public void setRecMaterialSessionId(String recMaterialSessionId) {
        this.recMaterialSessionId = recMaterialSessionId;
    }

    public void setRecommends(List<Recommends> recommends) {
        this.recommends = recommends;
    }

    public void setShowDynamicLoad(int showDynamicLoad) {
        this.showDynamicLoad = showDynamicLoad;
    }

    public void setTaskFinish(int taskFinish) {
        this.taskFinish = taskFinish;
    }

    /**
     * Unlike the other setters, this one returns this, so it can start a chain such as new
     * RecommendsData().setToast(msg).
     */
    public RecommendsData setToast(String toast) {
        this.toast = toast;
        return this;
    }
}
