package com.baidu.tzeditor.bean.datafw;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One text entry for a request: the text, a list of CaptionReq items, and a change flag serialized
 * as is_change.
 */
public class TextReq {
    private String text;
    private List<CaptionReq> caption;
    /**
     * The field is named isChange, while its accessors are isChange() and setChange(). Gson reads
     * the field itself, so the key is is_change whatever the accessors are called.
     */
    @SerializedName("is_change")
    private boolean isChange;

    public List<CaptionReq> getCaption() {
        return caption;
    }

    public String getText() {
        return text;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setCaption(List<CaptionReq> caption) {
        this.caption = caption;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public void setText(String text) {
        this.text = text;
    }
}
