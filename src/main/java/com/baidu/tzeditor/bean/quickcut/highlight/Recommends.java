package com.baidu.tzeditor.bean.quickcut.highlight;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One recommendation entry: a dictionary name, lists of highlight strings and subtitle strings,
 * and an int index mapped from subtitle_index_id.
 */
public class Recommends {
    @SerializedName("dict_name")
    private String dictName;
    /**
     * Both lists stay null when their keys are absent. Nothing here ties the length of highLights
     * to that of subtitle.
     */
    @SerializedName("high_lights")
    private List<String> highLights;
    @SerializedName("subtitle")
    private List<String> subtitle;
    /**
     * Defaults to 0 when absent, which is also a valid-looking index, so a missing value is
     * indistinguishable from index 0.
     */
    @SerializedName("subtitle_index_id")
    private int subtitleIndexId;

    public String getDictName() {
        return dictName;
    }

    public List<String> getHighLights() {
        return highLights;
    }

    public List<String> getSubtitle() {
        return subtitle;
    }

    public int getSubtitleIndexId() {
        return subtitleIndexId;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public void setHighLights(List<String> highLights) {
        this.highLights = highLights;
    }

    public void setSubtitle(List<String> subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitleIndexId(int subtitleIndexId) {
        this.subtitleIndexId = subtitleIndexId;
    }
}
