/*
 * Describes one material item. The md5, thumbnail, original_duration and startup_time values come
 * through SerializedName keys. Only md5, mid and src have setters, and each of those returns this
 * for chaining, for example new Material().setMd5(a).setMid(b).setSrc(c). The remaining fields are
 * filled only by deserialization.
 */
package com.baidu.tzeditor.bean.datafw;

import com.google.gson.annotations.SerializedName;

public class Material {
    @SerializedName("md5")
    private String md5;


    /**
     * The fields mid, src, duration, start and type have no annotation, so their JSON keys are the
     * Java names. Renaming any of them changes the wire format.
     */
    private String mid;

    private String src;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * duration and start are floats, while originalDuration is an int. A fractional
     * original_duration value would not fit this field.
     */
    private float duration;

    @SerializedName("original_duration")
    private int originalDuration;

    @SerializedName("startup_time")
    private float startupTime;

    private float start;

    private String type;

    public float getDuration() {
        return duration;
    }

    public String getMd5() {
        return md5;
    }

    public String getMid() {
        return mid;
    }

    public int getOriginalDuration() {
        return originalDuration;
    }

    public String getSrc() {
        return src;
    }

    public float getStart() {
        return start;
    }

    public float getStartupTime() {
        return startupTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public Material setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public Material setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public Material setSrc(String src) {
        this.src = src;
        return this;
    }
}
