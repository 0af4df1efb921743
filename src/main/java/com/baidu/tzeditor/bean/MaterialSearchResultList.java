/*
 * Holds one page of search hits and the more flag that says whether another page can be loaded.
 */
package com.baidu.tzeditor.bean;

import java.util.List;

/**
 * 萝卜库 素材搜索结果显示类
 */
public class MaterialSearchResultList {

    private List<MaterialSearchResultInfo> list;

    private int more;

    public List<MaterialSearchResultInfo> getList() {
        return list;
    }

    /**
     * Only a raw value of exactly 1 gives true; 0, 2 or any other value, including a missing key,
     * gives false.
     */
    public boolean getMore() {
        return 1 == more ? true : false;
    }

    public void setList(List<MaterialSearchResultInfo> list) {
        this.list = list;
    }

    public void setMore(int more) {
        this.more = more;
    }
}
