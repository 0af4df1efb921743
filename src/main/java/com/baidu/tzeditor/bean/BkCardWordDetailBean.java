/*
 * Serializable model of one term's detail: a description, id, image URL, search word and summary.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BkCardWordDetailBean implements Serializable {

    @SerializedName("lemmaDesc")
    private String lemmaDesc;

    /**
     * lemmaId and searchWord carry no annotation, so Gson maps them from keys spelled exactly like
     * the field names; the annotated fields use their own names as keys too.
     */
    private String lemmaId;

    @SerializedName("picUrlWap")
    private String picUrlWap;

    private String searchWord;

    @SerializedName("summary")
    private String summary;

    public String getLemmaDesc() {
        return lemmaDesc;
    }

    public String getLemmaId() {
        return lemmaId;
    }

    public String getPicUrlWap() {
        return picUrlWap;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getSummary() {
        return summary;
    }

    public void setLemmaDesc(String lemmaDesc) {
        this.lemmaDesc = lemmaDesc;
    }

    public void setLemmaId(String lemmaId) {
        this.lemmaId = lemmaId;
    }

    public void setPicUrlWap(String picUrlWap) {
        this.picUrlWap = picUrlWap;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
