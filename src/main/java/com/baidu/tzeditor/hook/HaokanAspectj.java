/*
 * Holds only a log tag constant and defines nothing else.
 */
package com.baidu.tzeditor.hook;

public class HaokanAspectj {
    public static final String TAG = "HaokanAspectj";

}
