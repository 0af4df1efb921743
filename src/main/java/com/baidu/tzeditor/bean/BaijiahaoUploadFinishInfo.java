/*
 * Gson model holding just the integer is_success flag of an upload-finish response.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

public class BaijiahaoUploadFinishInfo {

    @SerializedName("is_success")
    public int isSuccess;
}
