/*
 * Groups a list of Material entries with a locally generated id and a shown flag. Both getters
 * create their value on first use, so callers never receive a null id or a null list.
 */
package com.baidu.tzeditor.bean.datafw;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 数据飞轮的素材
 */
public class DataFWMaterial {
    /**
     * Expose only has an effect when the Gson instance excludes fields without it. In that mode
     * materialList, which lacks Expose, would be skipped.
     */
    @Expose
    public boolean shown;
    @Expose
    private String formMatId;//自建数据类型的id
    @SerializedName("material_list")
    private List<Material> materialList;

    /**
     * The first call on a null or empty id stores "fl_" plus a random UUID. Later calls return
     * that same stored value, so the id stays stable for the life of the object.
     */
    public String getFormMatId() {
        if (TextUtils.isEmpty(formMatId)) {
            formMatId = "fl_" + UUID.randomUUID().toString();
        }
        return formMatId;
    }

    /**
     * Stores the new empty list before returning it, so items added through the returned list
     * persist.
     */
    public List<Material> getMaterialList() {
        if (null == materialList) materialList = new ArrayList<>();
        return materialList;
    }
}
