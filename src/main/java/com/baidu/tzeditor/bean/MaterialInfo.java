/*
 * Holds one material entry that Gson builds from a material list response, and is Serializable so
 * the entry can be passed between Android components. Most members are plain getters and setters,
 * but getPkg has logic: it picks a playback link from the nested Extra before falling back to the
 * raw pkg field. The type codes tell net disk media (1 to 3) apart from material store media (4
 * and 5). setCopyRight and setResId return this, so calls can be chained.
 */
package com.baidu.tzeditor.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 萝卜库获取素材列表的基础素材类
 */
public class MaterialInfo implements Serializable {

    /**
     * 网盘媒体类型：视频
     */
    public static final int NET_DISK_MEDIA_TYPE_VIDEO = 1;

    /**
     * 网盘媒体类型：音频
     */
    public static final int NET_DISK_MEDIA_TYPE_AUDIO = 2;

    /**
     * 网盘媒体类型：图片
     */
    public static final int NET_DISK_MEDIA_TYPE_PHOTO = 3;

    /**
     * 素材商店媒体类型：视频
     */
    public static final int MATERIAL_STORE_MEDIA_TYPE_VIDEO = 4;

    /**
     * 素材商店媒体类型：图片
     */
    public static final int MATERIAL_STORE_MEDIA_TYPE_PHOTO = 5;


    /**
     * A video can be type 1 or 4 and a photo type 3 or 5, depending on where it came from, so a
     * media-kind check has to accept both codes.
     */
    private int type;//素材类型  1视频；2音频；3图片；4视频，5图片

    private float duration;//素材时长
    private int id;//素材id

    private String pkg;//在线素材链接

    private String name;//素材名字
    private String nail;//素材封面

    private String meta;//素材meta信息

    /**
     * materialId, resId and the int id come from three different JSON keys ("material_id",
     * "res_id", "id"), and each getter returns its own value with no cross-fallback.
     */
    @SerializedName("material_id")
    private String materialId;//素材id

    private Extra extra;

    @SerializedName("res_id")
    private String resId; //素材id

    /**
     * Gson builds this class through its implicit no-argument constructor, so the initializer
     * keeps true when is_copy_right is missing from the response.
     */
    @SerializedName("is_copy_right")
    private boolean isCopyRight = true;//是否具备商用版权，默认是有商用版权的

    private int width;
    private int height;

    public float getDuration() {
        return duration;
    }

    public Extra getExtra() {
        return extra;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getMeta() {
        return meta;
    }

    public String getNail() {
        return nail;
    }

    public String getName() {
        return name;
    }

    /**
     * Picks the link in order: medium, then low, then pkg; high is never read here. For example,
     * extra {medium: "", low: "L"} returns "L", and a null extra returns pkg.
     */
    public String getPkg() {
        if (extra != null && !TextUtils.isEmpty(extra.getMedium())) {
            return extra.getMedium();
        } else if (extra != null && !TextUtils.isEmpty(extra.getLow())) {
            return extra.getLow();
        }
        return pkg;
    }

    public String getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCopyRight() {
        return isCopyRight;
    }

    public MaterialInfo setCopyRight(boolean copyRight) {
        isCopyRight = copyRight;
        return this;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setMeta(String meta) {
        this.meta = meta;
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

    public MaterialInfo setResId(String resId) {
        this.resId = resId;
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * A non-static inner class, so every Extra is tied to an enclosing MaterialInfo instance; it
     * holds the low, medium and high quality links.
     */
    public class Extra implements Serializable {
        private String low;
        private String medium;
        private String high;

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getMedium() {
            return medium;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public void setMedium(String medium) {
            this.medium = medium;
        }
    }
}
