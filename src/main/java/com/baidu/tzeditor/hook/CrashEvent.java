package com.baidu.tzeditor.hook;

/**
 * 闪退事件
 */
public class CrashEvent {
}
