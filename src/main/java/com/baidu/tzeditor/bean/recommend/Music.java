/*
 * Holds one music entry read from JSON with Gson: @SerializedName maps the snake_case keys
 * desc_pkg, std_pkg, update_time and video_resolution onto camelCase fields, while the unannotated
 * fields take their keys from their own names under Gson's default naming. A nested static Extra
 * carries a singer string and an exclude flag. Both classes are plain getter/setter holders with
 * no validation. Both implement Serializable with fixed serialVersionUIDs, so a Music and its
 * Extra travel together through Java serialization.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 音频bean
 */
public class Music implements Serializable {

    /**
     * Fixed so Java serialization stays compatible; changing it makes previously serialized Music
     * objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3L;

    @SerializedName("desc_pkg")
    private String descPkg;
    private int duration;
    /**
     * Null when the JSON has no extra object, so check before reading singer or exclude.
     */
    private Extra extra;
    private String icon;
    private String id;
    /**
     * The annotation repeats the field name, so the JSON key stays "loop" even if the field is
     * renamed.
     */
    @SerializedName("loop")
    private int loop;
    private String meta;
    private int mode;
    private String nail;
    private String name;
    private String nativeFilePath;
    private String pkg;
    private String recallType;

    /**
     * Exposed as isSelectMusic/setSelectMusic without the m prefix, and false until set.
     */
    private boolean mSelectMusic;

    @SerializedName("std_pkg")
    private String stdPkg;
    private int type;

    /**
     * Boxed Long rather than long, so it stays null when update_time is missing; unboxing
     * getUpdateTime() into a long then throws NullPointerException.
     */
    @SerializedName("update_time")
    private Long updateTime;
    @SerializedName("video_resolution")
    private String videoResolution;

    public String getDescPkg() {
        return descPkg;
    }

    public int getDuration() {
        return duration;
    }

    public Extra getExtra() {
        return extra;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getLoop() {
        return loop;
    }

    public String getMeta() {
        return meta;
    }

    public int getMode() {
        return mode;
    }

    public String getNail() {
        return nail;
    }

    public String getName() {
        return name;
    }


    public String getNativeFilePath() {
        return nativeFilePath;
    }

    public String getPkg() {
        return pkg;
    }

    public String getRecallType() {
        return recallType;
    }

    public String getStdPkg() {
        return stdPkg;
    }

    public int getType() {
        return type;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public boolean isSelectMusic() {
        return mSelectMusic;
    }

    public void setDescPkg(String descPkg) {
        this.descPkg = descPkg;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNail(String nail) {
        this.nail = nail;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setNativeFilePath(String nativeFilePath) {
        this.nativeFilePath = nativeFilePath;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setRecallType(String recallType) {
        this.recallType = recallType;
    }


    public void setSelectMusic(boolean selectMusic) {
        this.mSelectMusic = selectMusic;
    }

    public void setStdPkg(String stdPkg) {
        this.stdPkg = stdPkg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * Static nested, so it can be created without a Music instance; it must stay Serializable, or
     * writing a Music with a non-null extra throws NotSerializableException.
     */
    public static class Extra implements Serializable {

        private static final long serialVersionUID = 4L;

        private boolean exclude;
        private String singer;

        public String getSinger() {
            return this.singer;
        }

        public boolean isExclude() {
            return this.exclude;
        }

        public void setExclude(boolean exclude) {
            this.exclude = exclude;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }
    }
}
