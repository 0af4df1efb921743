/*
 * Wraps one Music as a recommendation list entry, with rec_level and recall_type mapped by
 * annotation and bgm, recommend and tags by field name; a plain holder with no logic.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MusicListBean implements Serializable {
    private static final long serialVersionUID = 2L;

    private int bgm;

    /**
     * Starts false. The field is named isFooter while the accessors are isFooter()/setFooter(), so
     * under Gson's default naming only a key spelled "isFooter" would set it.
     */
    private boolean isFooter = false;
    /**
     * Null when the entry has no music object.
     */
    private Music music;

    @SerializedName("rec_level")
    private int recLevel;

    @SerializedName("recall_type")
    private String recallType;
    private String recommend;
    private String tags;


    public int getBgm() {
        return this.bgm;
    }

    public Music getMusic() {
        return this.music;
    }

    public int getRecLevel() {
        return this.recLevel;
    }

    public String getRecallType() {
        return this.recallType;
    }

    public String getRecommend() {
        return this.recommend;
    }

    public String getTags() {
        return this.tags;
    }

    public boolean isFooter() {
        return this.isFooter;
    }

    public void setBgm(int bgm) {
        this.bgm = bgm;
    }

    public void setFooter(boolean isFooter) {
        this.isFooter = isFooter;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setRecLevel(int recLevel) {
        this.recLevel = recLevel;
    }

    public void setRecallType(String recallType) {
        this.recallType = recallType;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
