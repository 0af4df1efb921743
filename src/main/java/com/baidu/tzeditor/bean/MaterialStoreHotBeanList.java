/*
 * Holds the hot search word entries; list stays null when the response has no such array.
 */
package com.baidu.tzeditor.bean;

import java.util.List;

/**
 * 萝卜库 热搜词结果显示类
 */
public class MaterialStoreHotBeanList {

    private List<MaterialStoreHotBean> list;

    public List<MaterialStoreHotBean> getList() {
        return list;
    }

    public void setList(List<MaterialStoreHotBean> list) {
        this.list = list;
    }
}
