/*
 * Describes one entry in a notice section: its text, a feedback jump value, highlight text and
 * underlined text. Two fields are bound to snake_case JSON keys, and the other two bind to keys
 * equal to their names.
 */
package com.baidu.tzeditor.bean.bd;

import com.google.gson.annotations.SerializedName;

public class TtvForbidContentBean {

    private String content;

    /**
     * Binds to the key "feedback_jump"; the value is stored as a plain string with no parsing.
     */
    @SerializedName("feedback_jump")
    private String feedbackJump;

    /**
     * Binds to a key named "highlight" because it has no explicit key.
     */
    private String highlight;

    /**
     * Binds to the key "under_line_text".
     */
    @SerializedName("under_line_text")
    private String underLineText;

    public String getContent() {
        return content;
    }

    public String getFeedbackJump() {
        return feedbackJump;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getUnderLineText() {
        return underLineText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedbackJump(String feedbackJump) {
        this.feedbackJump = feedbackJump;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public void setUnderLineText(String underLineText) {
        this.underLineText = underLineText;
    }
}
