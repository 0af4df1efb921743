/*
 * Holds one material category tab: a material_type code and a material_type_name string from JSON,
 * plus an unannotated offset that getOffsetWithDiff shifts by a caller-supplied amount.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecommendMaterialTab implements Serializable {
    @SerializedName("material_type")
    private int materialType;
    @SerializedName("material_type_name")
    private String materialTypeName;
    int offset;

    public int getMaterialType() {
        return this.materialType;
    }

    public String getMaterialTypeName() {
        return this.materialTypeName;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Returns offset + diff with int overflow wrapping, e.g. offset 10 and diff -3 give 7.
     */
    public int getOffsetWithDiff(int diff) {
        return this.offset + diff;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public void setMaterialTypeName(String materialTypeName) {
        this.materialTypeName = materialTypeName;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
