/*
 * Holds an article returned as JSON: its content text, an error message and an id, each bound to
 * an explicit key.
 */
package com.baidu.tzeditor.bean.bd;

import com.google.gson.annotations.SerializedName;

/**
 * 文章返回bean
 */
public class TTVArticleText {

    /**
     * 文章内容
     */
    @SerializedName("content")
    private String content;

    /**
     * 错误文案
     */
    @SerializedName("err_toast")
    private String errToast;

    /**
     * 文章id
     */
    @SerializedName("source_id")
    private String nid;

    public String getContent() {
        return content;
    }

    /**
     * Holds the text of the "err_toast" key.
     */
    public String getErrToast() {
        return errToast;
    }

    /**
     * The value comes from the JSON key "source_id", even though the field and accessor are named
     * nid.
     */
    public String getNid() {
        return nid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setErrToast(String errToast) {
        this.errToast = errToast;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }
}
