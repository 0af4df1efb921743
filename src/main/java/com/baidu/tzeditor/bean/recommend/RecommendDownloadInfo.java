/*
 * Describes a downloadable recommended material, as found under RecommendMaterialInfo.Extra's
 * download_info key: string fields id, name, icon, nail, pkg and std_pkg, a float duration, and
 * int state, type and paster_type codes. A plain Gson holder with getters and setters and no
 * logic.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java computes one from the class shape; adding or removing a
 * field changes it, and older serialized instances then fail to deserialize.
 */
public class RecommendDownloadInfo implements Serializable {
    private String dictName;
    /**
     * A float, so fractional JSON values are kept; an absent key leaves 0.0.
     */
    @SerializedName("duration")
    private float duration;
    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private String id;
    private String keyword;
    @SerializedName("nail")
    private String nail;
    @SerializedName("name")
    private String name;
    @SerializedName("paster_type")
    private int pasterType;
    @SerializedName("pkg")
    private String pkg;
    /**
     * state, type and paster_type default to 0 when their keys are missing, so 0 cannot be told
     * apart from absent.
     */
    @SerializedName("state")
    private int state;
    @SerializedName("std_pkg")
    private String stdPkg;
    @SerializedName("type")
    private int type;

    public String getDictName() {
        return this.dictName;
    }

    public float getDuration() {
        return this.duration;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getNail() {
        return this.nail;
    }

    public String getName() {
        return this.name;
    }

    public int getPasterType() {
        return this.pasterType;
    }

    public String getPkg() {
        return this.pkg;
    }

    public int getState() {
        return this.state;
    }

    public String getStdPkg() {
        return this.stdPkg;
    }

    public int getType() {
        return this.type;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

    public void setState(int state) {
        this.state = state;
    }

    public void setStdPkg(String stdPkg) {
        this.stdPkg = stdPkg;
    }

    public void setType(int type) {
        this.type = type;
    }
}
