/*
 * Accepts an event name and value and discards both, so calls have no effect.
 */
package com.baidu.tzeditor.base.utils;

public class PanResult {
    public static void logEvent(String content, String value) {
        // 空实现
    }
}
