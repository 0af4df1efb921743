package com.baidu.tzeditor.business.magicmirror.markers;

/**
 * 聚焦触发类型
 */
public enum AutoFocusTrigger {
    /**
     * Records what started a focus request: a user gesture or a direct method call.
     */
    GESTURE,  // 手势触发
    METHOD,   // 方法调用触发
}
