/*
 * Gson target for the check on whether newer material exists. newest and type are kept as plain
 * ints, and this class gives them no meaning; callers compare the values themselves.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 查询素材是否有最新一条数据信息类
 */
public class MaterialNewestInfo implements Serializable {


    @SerializedName("newest")
    private int newest;

    @SerializedName("type")
    private int type;

    public int getNewest() {
        return newest;
    }

    public int getType() {
        return type;
    }

    public void setNewest(int newest) {
        this.newest = newest;
    }

    public void setType(int type) {
        this.type = type;
    }
}
