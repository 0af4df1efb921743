/*
 * Read-only Gson model: with no setters or constructor arguments, its fields are filled only by
 * reflection; toast and notice use their field names as JSON keys.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class ExportSignInfo {

    @SerializedName("biz_code")
    private String bizCode;

    @SerializedName("biz_val")
    private String bizVal;

    private String toast;

    private ScoreNoticeInfo notice;

    public String getBizCode() {
        return bizCode;
    }

    public String getBizVal() {
        return bizVal;
    }

    public ScoreNoticeInfo getNotice() {
        return notice;
    }

    public String getToast() {
        return toast;
    }
}
