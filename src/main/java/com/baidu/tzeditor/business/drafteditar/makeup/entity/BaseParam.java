/*
 * Serializable base entry for a parameter bundle: a type string, a replace flag held as an int, a
 * list of key/value Param items, and a package id read from the JSON key uuid. FilterParam,
 * MakeupParam and ShapeParam extend it with their own fields.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BaseParam implements Serializable {

    /**
     * Public, so subclasses such as ShapeParam read it directly.
     */
    public String type;
    private int canReplace;
    private List<Param> params;
    @SerializedName("uuid")
    private String packageId;

    /**
     * Any positive value counts as replaceable, while 0 and negatives do not; for example, 2 gives
     * true and -1 gives false.
     */
    public boolean canReplace() {
        return canReplace > 0;
    }

    public int getCanReplace() {
        return canReplace;
    }

    public String getPackageId() {
        return packageId;
    }

    public List<Param> getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    public void setCanReplace(int canReplace) {
        this.canReplace = canReplace;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setParams(List<Param> params) {
        this.params = params;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "BaseParam{" +
                "type='" + type + '\'' +
                ", canReplace=" + canReplace +
                ", params=" + params +
                ", packageId='" + packageId + '\'' +
                '}';
    }

    /**
     * Static nested and Serializable, because Java serialization of a BaseParam also writes every
     * Param in its list.
     */
    public static class Param implements Serializable {
        private String key;
        /**
         * Typed Object, so when read with Gson a JSON number arrives as a Double and a JSON object
         * as a map. It must also be Serializable whenever the parent is serialized with Java
         * serialization.
         */
        private Object value;
        private String type;

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "key='" + key + '\'' +
                    ", value=" + value +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
