/*
 * Serializable wrapper whose list key holds BkCardWordBean entries, each a term with description,
 * id and search word plus a boolean checked flag.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BkCardWordsBean implements Serializable {

    @SerializedName("list")
    private List<BkCardWordBean> wordBeanList;

    public List<BkCardWordBean> getWordBeanList() {
        return wordBeanList;
    }

    public void setWordBeanList(List<BkCardWordBean> wordBeanList) {
        this.wordBeanList = wordBeanList;
    }

    /**
     * Static nested, so Gson creates each list entry through its implicit no-argument constructor.
     */
    public static class BkCardWordBean {

        @SerializedName("lemmaDesc")
        private String lemmaDesc;

        @SerializedName("lemmaId")
        private String lemmaId;

        private String searchWord;

        /**
         * Defaults to false; with no annotation, Gson would fill it only from a key named
         * isChecked.
         */
        private boolean isChecked;

        public String getLemmaDesc() {
            return lemmaDesc;
        }

        public String getLemmaId() {
            return lemmaId;
        }

        public String getSearchWord() {
            return searchWord;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setLemmaDesc(String lemmaDesc) {
            this.lemmaDesc = lemmaDesc;
        }

        public void setLemmaId(String lemmaId) {
            this.lemmaId = lemmaId;
        }

        public void setSearchWord(String searchWord) {
            this.searchWord = searchWord;
        }
    }
}
