/*
 * Mutable per-caption edit state: whether text is being added, whether the text has changed, and
 * the text it started as. Setters return this for chaining.
 */
package com.baidu.tzeditor.bean;

public class CaptionInfo {
    /**
     * Explicitly false here; isChangedText gets the same false from Java's field default.
     */
    private boolean isInAddWord = false;
    private boolean isChangedText;
    private String originText;

    public String getOriginText() {
        return originText;
    }

    public boolean isChangedText() {
        return isChangedText;
    }

    public boolean isInAddWord() {
        return isInAddWord;
    }

    public CaptionInfo setChangedText(boolean changedText) {
        isChangedText = changedText;
        return this;
    }

    public CaptionInfo setInAddWord(boolean inAddWord) {
        isInAddWord = inAddWord;
        return this;
    }

    public CaptionInfo setOriginText(String originText) {
        this.originText = originText;
        return this;
    }
}
