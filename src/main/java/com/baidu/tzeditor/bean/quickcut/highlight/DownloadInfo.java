package com.baidu.tzeditor.bean.quickcut.highlight;

import com.google.gson.annotations.SerializedName;

/**
 * Flat record of thirteen JSON fields: string metadata plus several int codes. Each field is bound
 * through SerializedName and has a plain getter and setter. No logic or validation is applied, so
 * any value stored is returned unchanged.
 */
public class DownloadInfo {
    @SerializedName("icon")
    private String icon;

    @SerializedName("id")
    private String id;

    /**
     * Kept as an int, not a boolean, so the JSON value must be numeric. Its accessors sit at the
     * end of the class.
     */
    @SerializedName("is_collect")
    private int isCollect;

    @SerializedName("meta")
    private String meta;

    /**
     * mode, model_type and type are raw ints with no constants defined here. Absent keys read as
     * 0, which cannot be told apart from an explicit 0.
     */
    @SerializedName("mode")
    private int mode;

    @SerializedName("model_type")
    private int modelType;

    @SerializedName("name")
    private String name;

    @SerializedName("nail")
    private String nail;

    @SerializedName("pkg")
    private String pkg;

    @SerializedName("std_pkg")
    private String stdPkg;

    @SerializedName("type")
    private int type;

    /**
     * Stored as a 32-bit int, so a JSON number beyond the int range fails to parse into this
     * field.
     */
    @SerializedName("update_time")
    private int updateTime;

    /**
     * Kept as a string, so it is passed through without being parsed into numbers.
     */
    @SerializedName("video_resolution")
    private String videoResolution;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }


    public String getMeta() {
        return meta;
    }

    public int getMode() {
        return mode;
    }

    public int getModelType() {
        return modelType;
    }

    public String getName() {
        return name;
    }

    public String getNail() {
        return nail;
    }

    public String getPkg() {
        return pkg;
    }

    public String getStdPkg() {
        return stdPkg;
    }

    public int getType() {
        return type;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNail(String nail) {
        this.nail = nail;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setStdPkg(String stdPkg) {
        this.stdPkg = stdPkg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * Gson binds the field, not these methods, so renaming the getter or setter does not change
     * the JSON key is_collect.
     */
    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }
}
