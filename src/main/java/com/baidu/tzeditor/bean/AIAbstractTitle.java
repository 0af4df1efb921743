/*
 * Gson response model carrying a status code, a list of title strings and a toast message, each
 * read from the JSON key named in its annotation.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AIAbstractTitle {

    @SerializedName("status")
    private int status;

    @SerializedName("titles")
    private List<String> titles;

    @SerializedName("toast")
    private String toast;

    public int getStatus() {
        return status;
    }

    /**
     * Returns the deserialized list itself, or null when the response had no titles key.
     */
    public List<String> getTitles() {
        return titles;
    }

    public String getToast() {
        return toast;
    }

    public AIAbstractTitle setStatus(int status) {
        this.status = status;
        return this;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }
}
