/*
 * Defines string constants for the two material kinds, video and image.
 */
package com.baidu.tzeditor.bean.bd;

public interface MaterialType {
    /**
     * 视频
     */
    public static final String VIDEO = "video";
    /**
     * 图片
     */
    public static final String IMAGE = "image";
}
