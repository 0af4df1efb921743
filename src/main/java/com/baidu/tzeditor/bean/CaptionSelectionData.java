/*
 * Holds a start and end pair that both begin at -1 until set, so an untouched instance can be told
 * apart from a range starting at index 0; setters chain.
 */
package com.baidu.tzeditor.bean;

public class CaptionSelectionData {
    private int start = -1;
    private int end = -1;

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public CaptionSelectionData setEnd(int end) {
        this.end = end;
        return this;
    }

    public CaptionSelectionData setStart(int start) {
        this.start = start;
        return this;
    }
}
