/*
 * Gson model for an upload check response; vid starts empty, so a response without that key yields
 * an empty string rather than null.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class BaijiahaoUploadCheckInfo {

    @SerializedName("is_success")
    public int isSuccess;
    public String vid = "";
    public int process;
    public PublishNoticeInfo notice;
    @SerializedName("notice_popup")
    public ScoreNoticeInfo noticePopup;
}
