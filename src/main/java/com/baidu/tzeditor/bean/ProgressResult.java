/*
 * Simplified progress bar segment from the evaluation API: a caption text with begin and end times
 * in milliseconds. The setters return this for chaining. Nothing checks that begin does not exceed
 * end.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 测评接口里进度条里简化版返回API实体类
 */
public class ProgressResult {

    @SerializedName("ai_title")
    private String aiTitle;//AI字幕段内容
    @SerializedName("begin")
    private long begin;//进度条片段开始时间（ms）
    /**
     * Duration is end minus begin; for example, begin 1500 and end 3200 give a 1700 ms segment.
     */
    @SerializedName("end")
    private long end;//进度条片段结束时间（ms）


    public String getAiTitle() {
        return aiTitle;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public ProgressResult setAiTitle(String aiTitle) {
        this.aiTitle = aiTitle;
        return this;
    }

    public ProgressResult setBegin(long begin) {
        this.begin = begin;
        return this;
    }

    public ProgressResult setEnd(long end) {
        this.end = end;
        return this;
    }
}
