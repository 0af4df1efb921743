package com.baidu.tzeditor.business.magicmirror.gesture;

/**
 * 手势类型
 */
public enum GestureType {
    /**
     * 单次触发类型手势
     */
    ONE_SHOT,
    /**
     * 连续触发类型手势
     */
    CONTINUOUS
}
