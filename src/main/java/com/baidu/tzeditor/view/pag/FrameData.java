/*
 * Pairs a frame file path with its time offset; the setters return this, so an entry for
 * TzPagModule's frame list is built in one chained expression.
 */
package com.baidu.tzeditor.view.pag;

public class FrameData {
    /**帧文件路径*/
    private String filePath;

    /**时间偏移*/
    private long timeOffset;

    public String getFilePath() {
        return filePath;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public FrameData setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public FrameData setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
        return this;
    }
}
