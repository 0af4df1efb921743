/*
 * Response grouping a category string with its list of DataFWMaterial entries.
 */
package com.baidu.tzeditor.bean.datafw;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataFWMaterialData {
    private String category;
    /**
     * Null when the flywheel_materials key is absent, because no default list is assigned.
     */
    @SerializedName("flywheel_materials")
    private List<DataFWMaterial> flywheelMaterials;

    public String getCategory() {
        return category;
    }

    public List<DataFWMaterial> getFlywheelMaterials() {
        return flywheelMaterials;
    }
}
