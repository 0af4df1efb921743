/*
 * Holds the start and end clause indexes. Set them by chaining, as in new
 * SubSentenceData().setStartIndex(2).setEndIndex(5); both default to 0, and start is not checked
 * against end.
 */
package com.baidu.tzeditor.bean;

/**
 * 用于保存选中的子句和结束的子句的位置
 */
public class SubSentenceData {

    private int startIndex;

    private int endIndex;

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public SubSentenceData setEndIndex(int endIndex) {
        this.endIndex = endIndex;
        return this;
    }

    public SubSentenceData setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }
}
