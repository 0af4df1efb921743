/*
 * Gson model with a publish_title string list and an integer is_jump_shoubai flag.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class JumpBaiduInfo {
    @SerializedName("publish_title")
    public ArrayList<String> publishTitle;
    @SerializedName("is_jump_shoubai")
    public int isJumpShoubai;
}
