/*
 * Gson model for a publish-state response: a top-level toast, a bubble with a new_land flag and
 * text, and a PublishAbility block of counters, flags and tip strings.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaijiahaoPublishInfo {
    /**
     * Static nested, so Gson builds it through its implicit no-argument constructor; keys missing
     * from the JSON then keep the initial values below, such as 0 counts and empty tip strings.
     */
    public static class PublishAbility {
        @SerializedName("can_publish")
        public int canPublish = 0;
        @SerializedName("show_score_tips")
        public int showScoreTips = 0;
        @SerializedName("score_tips_value")
        public int scoreTipsValue;
        @SerializedName("publish_num")
        public int publishNum = 0;
        @SerializedName("publish_num_left")
        public int publishNumLeft = 0;
        @SerializedName("pub_limitless")
        public boolean pubLimitLess = false;
        @SerializedName("publish_tips")
        public String publishTips = "";
        @SerializedName("publish_btn_click_toast")
        public String publishBtnClickToast = "";
    }
    /**
     * Non-static inner class with only a two-argument constructor, so each instance is tied to an
     * enclosing BaijiahaoPublishInfo.
     */
    public class BubbleInfo implements Serializable {
        @SerializedName("new_land")
        private int newLand;
        @SerializedName("text")
        private String text;

        public BubbleInfo(int newLand, String text) {
            this.newLand = newLand;
            this.text = text;
        }

        public int getNewLand() {
            return newLand;
        }

        public String getText() {
            return text;
        }
    }

    @SerializedName("toast")
    public String toast;
    @SerializedName("bubble")
    public BubbleInfo bubbleInfo;
    @SerializedName("publish_ability")
    public PublishAbility mPublishAbility;
}
