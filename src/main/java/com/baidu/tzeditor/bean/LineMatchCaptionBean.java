/*
 * Serializable Gson model for a line-match response: a status code and a flat result list of
 * CaptionBean entries, each with text, begin and end times and a type string.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LineMatchCaptionBean implements Serializable {

    @SerializedName("status")
    private int status;

    @SerializedName("result")
    private List<CaptionBean> captionList;

    public List<CaptionBean> getCaptionList() {
        return captionList;
    }

    /**
     * A different class from ImportCaptionBean.CaptionBean despite the same simple name; this one
     * adds a type string and has no toast, so imports must name the right outer class.
     */
    public static class CaptionBean implements Serializable {
        @SerializedName("text")
        private String content;

        @SerializedName("begin")
        private int inTime;

        @SerializedName("end")
        private int outTime;

        @SerializedName("type")
        private String type;

        public String getContent() {
            return content;
        }

        public int getInTime() {
            return inTime;
        }

        public int getOutTime() {
            return outTime;
        }

        public String getType() {
            return type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setInTime(int inTime) {
            this.inTime = inTime;
        }

        public void setOutTime(int outTime) {
            this.outTime = outTime;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
