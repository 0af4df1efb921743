/*
 * Holds one activity entry that Gson parses from JSON, with each constructor property bound to its
 * snake_case key through SerializedName. Flags such as is_top and is_download_link stay strings
 * rather than booleans. Only mIsCollect and activitiesList are var, so they are the only
 * properties that can change after parsing, and activitiesList may be null.
 */
package com.baidu.tzeditor.bean

import com.baidu.tzeditor.bean.bd.ActivitiesListBean
import com.google.gson.annotations.SerializedName

data class CutActiveListBean(
    @SerializedName("activity_id")
    val mActivityId: Int,
    @SerializedName("account_name")
    val mAccountName: String,
    @SerializedName("account_icon")
    val mAccountIcon: String,
    @SerializedName("is_top")
    val mIsTop: String,
    @SerializedName("effect_time_begin")
    val mEffectTimeBegin: String,
    @SerializedName("file_type")
    val mFileType: String,
    @SerializedName("video_cover")
    val mVideoCover: String,
    @SerializedName("praise")
    val mPraise: Int,
    @SerializedName("content")
    val mContent: String,
    @SerializedName("redirect_content")
    val mRedirectContent: String,
    @SerializedName("redirect_url")
    val mRedirectUrl: String,
    @SerializedName("file_url")
    val mImageLinkUrl: String,
    @SerializedName("is_download_link")
    val mIsDownloadLink: String, //下载链接是否有效
    @SerializedName("download_link_version")
    val mVersion: String, //下载链接版本号
    @SerializedName("ext_json")
    val mExtJsonBean: CutActiveExtBean, //扩展信息
    @SerializedName("file_address")
    val mImageFiles: Array<String>,
    @SerializedName("is_collected")
    var mIsCollect: Int,
    @SerializedName("activities_list")
     var activitiesList: ActivitiesListBean?

) {
    /**
     * Declared in the class body, so it is left out of equals, hashCode, copy and toString; it
     * starts false.
     */
    var shown: Boolean = false // 是否已展示过
}
