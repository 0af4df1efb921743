/*
 * Data holder for a JSON payload: an int named more plus a list of NvAssetInfo entries, each of
 * which may nest a ModelInfo in its options field. SerializedName annotations bind snake_case keys
 * such as is_collect, model_type and update_time to camelCase fields. Fields without an annotation
 * use their own names as keys. No method computes anything; each only stores or returns a field.
 */
package com.baidu.tzeditor.business.drafteditar.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ARModelInfo {

    /**
     * Primitive, so it stays 0 when the key is absent from the input.
     */
    private int more;
    /**
     * Public as well as reachable through getList and setList; it stays null until set or filled
     * by deserialization.
     */
    public ArrayList<NvAssetInfo> list;

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public ArrayList<NvAssetInfo> getList() {
        return list;
    }

    public void setList(ArrayList<NvAssetInfo> list) {
        this.list = list;
    }

    /**
     * Declared as a non-static inner class, so building one in code needs an enclosing instance,
     * as in outer.new NvAssetInfo().
     */
    public class NvAssetInfo {
        private String id;
        private String name;
        private String icon;
        private String nail;
        /**
         * Boxed Integer, unlike the other numeric fields here, so it can be null; assigning
         * getType() to an int then throws NullPointerException.
         */
        private Integer type;
        private String cfg;
        private String meta;
        /**
         * Kept as an int rather than a boolean, so callers read the raw number from is_collect.
         */
        @SerializedName("is_collect")
        private int isCollect;
        private int newest;
        /**
         * The accessors follow the JavaBean boolean pattern, isNew() and setNew(), rather than
         * getIsNew.
         */
        @SerializedName("is_new")
        private boolean isNew;
        @SerializedName("model_type")
        private int modelType;
        @SerializedName("has_sound")
        private int hasSound;
        /**
         * Nested object read from the options key; it is null when that key is missing.
         */
        private ModelInfo options;
        private String pkg;
        @SerializedName("update_time")
        private long updateTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getNail() {
            return nail;
        }

        public void setNail(String nail) {
            this.nail = nail;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getCfg() {
            return cfg;
        }

        public void setCfg(String cfg) {
            this.cfg = cfg;
        }

        public String getMeta() {
            return meta;
        }

        public void setMeta(String meta) {
            this.meta = meta;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public int getNewest() {
            return newest;
        }

        public void setNewest(int newest) {
            this.newest = newest;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setNew(boolean aNew) {
            isNew = aNew;
        }

        public int getModelType() {
            return modelType;
        }

        public void setModelType(int modelType) {
            this.modelType = modelType;
        }

        /**
         * Read-only here: there is no setter, so the value only arrives through deserialization or
         * reflection.
         */
        public int getHasSound() {
            return hasSound;
        }

        public ModelInfo getOptions() {
            return options;
        }

        public void setOptions(ModelInfo options) {
            this.options = options;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * Also a non-static inner class, so creating one directly needs an ARModelInfo instance.
     */
    public class ModelInfo {

        /**
         * Plain ints; no range is enforced, and a missing key leaves 0.
         */
        @SerializedName("effects_region")
        private int effectsRegion;

        @SerializedName("effects_type")
        private int effectsType;

        @SerializedName("model_pkg")
        private String modelPkg;

        @SerializedName("small_model_pkg")
        private String smallModelPkg;

        /**
         * Held as a String, so any comparison of versions is left to the caller.
         */
        @SerializedName("sdk_version")
        private String sdkVersion;


        public int getEffectsRegion() {
            return effectsRegion;
        }

        public void setEffectsRegion(int effectsRegion) {
            this.effectsRegion = effectsRegion;
        }

        public int getEffectsType() {
            return effectsType;
        }

        public void setEffectsType(int effectsType) {
            this.effectsType = effectsType;
        }

        public String getModelPkg() {
            return modelPkg;
        }

        public void setModelPkg(String modelPkg) {
            this.modelPkg = modelPkg;
        }

        public String getSmallModelPkg() {
            return smallModelPkg;
        }

        public void setSmallModelPkg(String smallModelPkg) {
            this.smallModelPkg = smallModelPkg;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }
    }

}
