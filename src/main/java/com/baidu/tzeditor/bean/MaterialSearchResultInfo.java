/*
 * One hit from a material store search, filled by Gson. Only is_copy_right, res_id and clear_score
 * have explicit key mappings. Every other field maps only if its name matches the JSON key
 * exactly, so renaming a field silently leaves it unset. Unlike MaterialInfo, getPkg returns the
 * raw pkg with no quality fallback, id is a String and duration is a double. setCopyRight and
 * setResId return this for chaining.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 萝卜库 素材搜索结果类
 */
public class MaterialSearchResultInfo {

    @SerializedName("is_copy_right")
    private boolean isCopyRight = true;//是否具备商业版权

    private String nail;

    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings or numbers that match
     * the JSON shape; callers have to cast and inspect the value before using it.
     */
    private Object associateMaterialsInfo;

    private String name;

    private int pasterType;

    private double duration;

    private String materialId;

    private int type;

    private String pkg;

    private String source;

    private String videoResolution;

    private String id;

    private int dynamicFrameRate;

    private int dynamicFrame;

    @SerializedName("res_id")
    private String resId;

    /**
     * Stays 0 when clear_score is absent, so a missing score cannot be told apart from a real
     * zero.
     */
    @SerializedName("clear_score")
    private int clearScore = 0;

    public Object getAssociateMaterialsInfo() {
        return associateMaterialsInfo;
    }


    public int getClearScore() {
        return clearScore;
    }

    public double getDuration() {
        return duration;
    }

    public int getDynamicFrame() {
        return dynamicFrame;
    }

    public int getDynamicFrameRate() {
        return dynamicFrameRate;
    }

    public String getId() {
        return id;
    }

    public boolean isCopyRight() {
        return isCopyRight;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getNail() {
        return nail;
    }

    public String getName() {
        return name;
    }

    public int getPasterType() {
        return pasterType;
    }

    public String getPkg() {
        return pkg;
    }

    public String getResId() {
        return resId;
    }

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setAssociateMaterialsInfo(Object associateMaterialsInfo) {
        this.associateMaterialsInfo = associateMaterialsInfo;
    }

    public MaterialSearchResultInfo setCopyRight(boolean copyRight) {
        isCopyRight = copyRight;
        return this;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setDynamicFrame(int dynamicFrame) {
        this.dynamicFrame = dynamicFrame;
    }

    public void setDynamicFrameRate(int dynamicFrameRate) {
        this.dynamicFrameRate = dynamicFrameRate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setNail(String nail) {
        this.nail = nail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPasterType(int pasterType) {
        this.pasterType = pasterType;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public MaterialSearchResultInfo setResId(String resId) {
        this.resId = resId;
        return this;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

}
