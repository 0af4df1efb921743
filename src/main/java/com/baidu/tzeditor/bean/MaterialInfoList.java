/*
 * Wraps one page of material entries from the "list" and "more" keys. more stays a raw int here,
 * unlike MaterialSearchResultList, which turns it into a boolean.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 萝卜库素材信息列表实体类
 */
public class MaterialInfoList {

    /**
     * Null when the response has no "list" key, so callers must check before iterating.
     */
    @SerializedName("list")
    private List<MaterialInfo> list;

    @SerializedName("more")
    private int more;

    public List<MaterialInfo> getList() {
        return list;
    }

    public int getMore() {
        return more;
    }

    public void setList(List<MaterialInfo> list) {
        this.list = list;
    }

    public void setMore(int more) {
        this.more = more;
    }
}
