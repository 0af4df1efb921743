/*
 * Gson response model for a progress result: a status code, a toast, a helper URL with an integer
 * show_helper flag, and the seg_result list of ProgressResult items. Every setter returns this, so
 * several fields can be set in one chained expression.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AIProgressResult {

    @SerializedName("helper_url")
    private String helperUrl;

    @SerializedName("seg_result")
    private List<ProgressResult> segResult;

    @SerializedName("status")
    private int status;

    /**
     * Kept as an int, so the JSON value must be a number; a true or false literal under
     * show_helper would make Gson fail to parse the response.
     */
    @SerializedName("show_helper")
    private int showHelper;

    @SerializedName("toast")
    private String toast;

    public String getHelperUrl() {
        return helperUrl;
    }

    public List<ProgressResult> getSegResult() {
        return segResult;
    }

    public int getShowHelper() {
        return showHelper;
    }

    public int getStatus() {
        return status;
    }

    public String getToast() {
        return toast;
    }

    public AIProgressResult setHelperUrl(String helperUrl) {
        this.helperUrl = helperUrl;
        return this;
    }

    public AIProgressResult setSegResult(List<ProgressResult> segResult) {
        this.segResult = segResult;
        return this;
    }

    public AIProgressResult setShowHelper(int showHelper) {
        this.showHelper = showHelper;
        return this;
    }

    public AIProgressResult setStatus(int status) {
        this.status = status;
        return this;
    }

    public AIProgressResult setToast(String toast) {
        this.toast = toast;
        return this;
    }
}
