/*
 * Score notice from the server; isValid decides whether the notice can be used.
 */
package com.baidu.tzeditor.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 积分通知实体对象
 */
public class ScoreNoticeInfo {
    @SerializedName("notice_type")
    private String noticeType;

    private int score;

    private String text;

    public String getNoticeType() {
        return noticeType;
    }

    public int getScore() {
        return score;
    }

    public String getText() {
        return text;
    }

    /**
     * True only when noticeType is non-empty and score is strictly positive; a null type or a
     * score of 0 or below gives false, and text is not checked.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(noticeType) && score > 0;
    }
}
