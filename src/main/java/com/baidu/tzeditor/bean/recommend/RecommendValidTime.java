package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds a begin/end pair read from begin_ms and end_ms; the setters store any two ints with no
 * ordering check, and absent keys leave 0.
 */
public class RecommendValidTime implements Serializable {
    @SerializedName("begin_ms")
    private int beginMs;
    @SerializedName("end_ms")
    private int endMs;

    public int getBeginMs() {
        return this.beginMs;
    }

    public int getEndMs() {
        return this.endMs;
    }

    public void setBeginMs(int beginMs) {
        this.beginMs = beginMs;
    }

    public void setEndMs(int endMs) {
        this.endMs = endMs;
    }
}
