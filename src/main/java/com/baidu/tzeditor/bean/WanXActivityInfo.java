/*
 * Holds the details of one activity as parsed from JSON: a status code, title, highlight text,
 * description and content, each bound to an explicit JSON key. Two setters return the object so
 * they can be chained, while the rest return nothing.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class WanXActivityInfo {
    @SerializedName("status")
    private int status;

    @SerializedName("title")
    private String title;

    /**
     * The snake_case key "highlight_info" is bound to the camelCase field here.
     */
    @SerializedName("highlight_info")
    private String highlightInfo;

    @SerializedName("desc")
    private String desc;

    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public String getHighlightInfo() {
        return highlightInfo;
    }

    /**
     * Stays 0 when the status key is absent, because int fields default to 0.
     */
    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns this so it can be chained with setHighlightInfo; setContent, setStatus and setTitle
     * return void and cannot be chained.
     */
    public WanXActivityInfo setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public WanXActivityInfo setHighlightInfo(String highlightInfo) {
        this.highlightInfo = highlightInfo;
        return this;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
