/*
 * Gson model for one text span bounded by begin and end values, filled from the JSON keys begin,
 * end and text; setters return this so a span can be built in one chained expression.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class AIProgressInfo {

    @SerializedName("begin")
    private long begin;

    @SerializedName("end")
    private long end;

    @SerializedName("text")
    private String text;

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public AIProgressInfo setBegin(long begin) {
        this.begin = begin;
        return this;
    }

    public AIProgressInfo setEnd(long end) {
        this.end = end;
        return this;
    }

    public AIProgressInfo setText(String text) {
        this.text = text;
        return this;
    }
}
