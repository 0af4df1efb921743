/*
 * Serializable Gson model for imported captions: result is a list of groups, each a list of
 * CaptionBean entries with text, begin and end times and a per-entry toast, next to a top-level
 * toast.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ImportCaptionBean implements Serializable {

    /**
     * Nested lists: for a JSON result of [[a, b], [c]], getCaptionList returns two groups, the
     * first holding two captions.
     */
    @SerializedName("result")
    private List<List<CaptionBean>> captionList;

    @SerializedName("toast")
    private String toast;

    public List<List<CaptionBean>> getCaptionList() {
        return captionList;
    }

    public String getToast() {
        return toast;
    }

    public static class CaptionBean implements Serializable {

        @SerializedName("text")
        private String content;

        /**
         * begin and end are parsed as int, so a fractional JSON number such as 1.5 makes Gson
         * fail, and values above Integer.MAX_VALUE do not fit.
         */
        @SerializedName("begin")
        private int inTime;

        @SerializedName("end")
        private int outTime;

        @SerializedName("toast")
        private String errorToast;

        public String getContent() {
            return content;
        }

        public String getErrorToast() {
            return errorToast;
        }

        public int getInTime() {
            return inTime;
        }

        public int getOutTime() {
            return outTime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setErrorToast(String errorToast) {
            this.errorToast = errorToast;
        }

        public void setInTime(int inTime) {
            this.inTime = inTime;
        }

        public void setOutTime(int outTime) {
            this.outTime = outTime;
        }
    }
}
