/*
 * Holds a fade-in material found under RecommendMaterialInfo.Extra's fade_in key: string fields
 * id, name, icon, nail and pkg, a float duration, and int state and type codes. Every field is
 * named explicitly by @SerializedName, so renaming a field leaves its JSON key unchanged.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and any field
 * change breaks older serialized copies.
 */
public class RecommendFadeIn implements Serializable {
    @SerializedName("duration")
    private float duration;
    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private String id;
    @SerializedName("nail")
    private String nail;
    @SerializedName("name")
    private String name;
    @SerializedName("pkg")
    private String pkg;
    /**
     * state and type fall back to 0 when their keys are absent.
     */
    @SerializedName("state")
    private int state;
    @SerializedName("type")
    private int type;

    public float getDuration() {
        return this.duration;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getNail() {
        return this.nail;
    }

    public String getName() {
        return this.name;
    }

    public String getPkg() {
        return this.pkg;
    }

    public int getState() {
        return this.state;
    }

    public int getType() {
        return this.type;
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

    public void setNail(String nail) {
        this.nail = nail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }
}
