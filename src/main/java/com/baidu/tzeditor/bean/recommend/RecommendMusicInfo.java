/*
 * Holds the music details found under RecommendMaterialInfo.Extra's music_info key: int duration
 * and loop, plus name, singer, recommend and a recall type string. Each field has an explicit
 * @SerializedName, and ints left absent read as 0.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 推荐音乐bean
public class RecommendMusicInfo implements Serializable {
    @SerializedName("duration")
    private int duration;
    @SerializedName("loop")
    private int loop;
    /**
     * The JSON key is music_recall_type, not a form of musicType, so the field name does not match
     * the payload.
     */
    @SerializedName("music_recall_type")
    private String musicType;
    @SerializedName("name")
    private String name;
    @SerializedName("recommend")
    private String recommend;
    @SerializedName("singer")
    private String singer;

    public int getDuration() {
        return this.duration;
    }

    public int getLoop() {
        return this.loop;
    }

    public String getMusicType() {
        return this.musicType;
    }

    public String getName() {
        return this.name;
    }

    public String getRecommend() {
        return this.recommend;
    }

    public String getSinger() {
        return this.singer;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
