/*
 * Gson model for a page of categories: newest and more integers plus a list of MaterialClassInfo
 * entries, each read by Gson into a new instance.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MaterialClassInfoList {
    @SerializedName("newest")
    private int newest;
    /**
     * Kept as an int, not a boolean, so the JSON value must be numeric.
     */
    @SerializedName("more")
    private int more;
    @SerializedName("list")
    private List<MaterialClassInfo> list;

    public List<MaterialClassInfo> getList() {
        return list;
    }

    public int getMore() {
        return more;
    }

    public int getNewest() {
        return newest;
    }

    public void setList(List<MaterialClassInfo> list) {
        this.list = list;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public void setNewest(int newest) {
        this.newest = newest;
    }
}
