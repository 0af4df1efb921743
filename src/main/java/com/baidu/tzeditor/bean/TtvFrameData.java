/*
 * Holds the single ttv_frame string as received; decoding is left to callers.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class TtvFrameData {
    @SerializedName("ttv_frame")
    public String ttvFrame;// base64编码后的字符串
}
