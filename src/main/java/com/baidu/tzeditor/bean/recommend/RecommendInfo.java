/*
 * Holds one recommendation point read by Gson: a recommend_at_ms long, a valid time range, the
 * proposed materials as RecommendMaterialInfo entries, the category tabs, and lists of highlight,
 * subtitle and subtitle-keyword strings. Beyond plain accessors, getRecommendAtMsOffset derives a
 * value shifted 300 past recommendAtMs.
 */
package com.baidu.tzeditor.bean.recommend;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

//推荐数据bean
public class RecommendInfo implements Serializable {

    private static final long TIME_OFFSET = 300L;

    @SerializedName("dict_name")
    private String dictName;

    @SerializedName("high_lights")
    private List<String> highLights;

    @SerializedName("index_id")
    private int indexId;

    /**
     * Null, not empty, when the materials key is absent.
     */
    @SerializedName("materials")
    private List<RecommendMaterialInfo> materials;

    @SerializedName("recommend_at_ms")
    private long recommendAtMs;

    /**
     * The JSON key is material_cates, not a form of the field name, so the payload holds these
     * tabs under a different word.
     */
    @SerializedName("material_cates")
    private List<RecommendMaterialTab> recommendMaterialTabs;

    /**
     * Null when valid_time_range_ms is absent; otherwise a RecommendValidTime begin/end pair.
     */
    @SerializedName("valid_time_range_ms")
    private RecommendValidTime recommendValidTime;

    @SerializedName("subtitle")
    private List<String> subtitle;

    @SerializedName("subtitle_keyword")
    private List<String> subtitleKeyword;

    public String getDictName() {
        return this.dictName;
    }

    public List<String> getHighLights() {
        return this.highLights;
    }

    public int getIndexId() {
        return this.indexId;
    }

    public List<RecommendMaterialInfo> getMaterials() {
        return this.materials;
    }

    public long getRecommendAtMs() {
        return this.recommendAtMs;
    }

    /**
     * Adds a literal 300 to recommendAtMs in long arithmetic, e.g. 1200 gives 1500; with the field
     * unset it returns 300 rather than 0.
     */
    public long getRecommendAtMsOffset() {
        return this.recommendAtMs + 300;
    }

    public List<RecommendMaterialTab> getRecommendMaterialTabs() {
        return this.recommendMaterialTabs;
    }

    public RecommendValidTime getRecommendValidTime() {
        return this.recommendValidTime;
    }

    public List<String> getSubtitle() {
        return this.subtitle;
    }

    public List<String> getSubtitleKeyword() {
        return this.subtitleKeyword;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public void setHighLights(List<String> highLights) {
        this.highLights = highLights;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public void setMaterials(List<RecommendMaterialInfo> materials) {
        this.materials = materials;
    }

    public void setRecommendAtMs(long recommendAtMs) {
        this.recommendAtMs = recommendAtMs;
    }

    public void setRecommendMaterialTabs(List<RecommendMaterialTab> recommendMaterialTabs) {
        this.recommendMaterialTabs = recommendMaterialTabs;
    }

    public void setRecommendValidTime(RecommendValidTime recommendValidTime) {
        this.recommendValidTime = recommendValidTime;
    }

    public void setSubtitle(List<String> subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitleKeyword(List<String> subtitleKeyword) {
        this.subtitleKeyword = subtitleKeyword;
    }


}
