/*
 * Declares three static native methods that take and return strings.
 */
package com.baidu.haokan.audio;

public class HK {
    public static native String fff(String name);

    public static native String ddd(String path64);

    public static native String checkE(long len, String strError, String strTips);
}
