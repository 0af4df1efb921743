/*
 * Holds one shared MemoryInputStream that create16KInputStream returns on every call, plus a
 * static isShowDialog flag.
 */
package com.baidu.tzeditor.hook;

import com.baidu.aip.asrwakeup3.core.inputstream.MemoryInputStream;

import java.io.InputStream;

public class ASRHook {
    public static MemoryInputStream sMemoryInputStream = new MemoryInputStream();
    public static boolean isShowDialog = false;
    public static InputStream create16KInputStream() {
        return sMemoryInputStream;
    }
}
