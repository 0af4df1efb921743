/*
 * Holds a single static flag for click checking, on by default.
 */
package com.baidu.tzeditor.hook;

public class ClickHelper {
    // 是否需要检查点击
    public static boolean mNeedCheckClick = true;
}
