package com.baidu.vis.ducut;

/** 图像朝向 */

public enum ImageOrientation {
    /**
     * Keep this order, since reordering changes each constant's ordinal.
     */
    IMAGE_ORIENTATION_UP, // Normal orientation
    IMAGE_ORIENTATION_LEFT,
    IMAGE_ORIENTATION_DOWN, // Upside down
    IMAGE_ORIENTATION_RIGHT
}
