/*
 * Serializable Gson model for an export banner: a banner image URL and icon, plus an activity link
 * and its text, each read from the snake_case key in its annotation.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable and holds only Strings, so an instance can be written whole with Java
 * serialization.
 */
public class ExportBannerInfo implements Serializable {
    @SerializedName("banner_url")
    private String bannerUrl;
    @SerializedName("banner_icon")
    private String bannerIcon;
    @SerializedName("activity_url")
    private String activityUrl;
    @SerializedName("activity_text")
    private String activityText;

    public String getActivityText() {
        return activityText;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
