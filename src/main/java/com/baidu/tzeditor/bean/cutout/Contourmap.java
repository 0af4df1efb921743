/*
 * Holds five string values read from a JSON object under the keys contourmap_d1 through
 * contourmap_d5. The class has only getters, so its fields are filled by Gson, which sets private
 * fields directly through the SerializedName keys.
 */
package com.baidu.tzeditor.bean.cutout;

import com.google.gson.annotations.SerializedName;

public class Contourmap {

    /**
     * Each field maps to its own key. A key missing from the JSON leaves its field null, so each
     * getter may return null.
     */
    @SerializedName("contourmap_d1")
    private String contourmapD1;

    @SerializedName("contourmap_d2")
    private String contourmapD2;

    @SerializedName("contourmap_d3")
    private String contourmapD3;

    @SerializedName("contourmap_d4")
    private String contourmapD4;

    @SerializedName("contourmap_d5")
    private String contourmapD5;

    public String getContourmapD1() {
        return contourmapD1;
    }

    public String getContourmapD2() {
        return contourmapD2;
    }

    public String getContourmapD3() {
        return contourmapD3;
    }

    public String getContourmapD4() {
        return contourmapD4;
    }

    public String getContourmapD5() {
        return contourmapD5;
    }

}
