/*
 * Wraps a list of TeleprompterBean items that is read from the JSON key "list".
 */
package com.baidu.tzeditor.bean.bd;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeleprompterDiffBean  {

    @SerializedName("list")
    private List<TeleprompterBean> list;

    /**
     * Returns null if the "list" key was absent.
     */
    public List<TeleprompterBean> getList() {
        return list;
    }

    public void setList(List<TeleprompterBean> list) {
        this.list = list;
    }
}
