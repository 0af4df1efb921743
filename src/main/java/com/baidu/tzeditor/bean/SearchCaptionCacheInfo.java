/*
 * Records, for one caption's keyword search, how far its paged results were loaded. keyWordIndex
 * finds the keyword among those searched, and adapterListIndex marks the load position. The class
 * is Serializable, so the cache can be stored or passed between components.
 */
package com.baidu.tzeditor.bean;

import java.io.Serializable;

/**
 * 搜索拼词记录
 */
public class SearchCaptionCacheInfo implements Serializable {

    /**
     * The only constructor, so there is no no-argument form. Both arguments are ints and
     * adapterListIndex comes first, which makes the two easy to swap by mistake.
     */
    public SearchCaptionCacheInfo(int adapterListIndex, int KeyWordIndex) {
        keyWordIndex = KeyWordIndex;
        this.adapterListIndex = adapterListIndex;
    }

    //某句搜索拼词的历史翻页加载到某个位置的id
    int adapterListIndex;
    //某个字幕的关键词在搜过的所有当前字幕的关键词中的位置。通过这个作为索引去获取自己关键词的adapterListIndex
    int keyWordIndex;

    public int getAdapterListIndex() {
        return adapterListIndex;
    }

    public int getKeyWordIndex() {
        return keyWordIndex;
    }

    public void setAdapterListIndex(int AdapterListIndex) {
        adapterListIndex = AdapterListIndex;
    }

    public void setKeyWordIndex(int KeyWordIndex) {
        keyWordIndex = KeyWordIndex;
    }
}
