/*
 * Holds the content of a notice as parsed from JSON: a main title and text, plus two titled
 * sections whose bodies are lists of TtvForbidContentBean entries. A boolean state field has no
 * explicit key and is set separately through setState.
 */
package com.baidu.tzeditor.bean.bd;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TtvForbidBean {

    /**
     * 主标题
     */
    @SerializedName("main_title")
    private String mainTitle;

    /**
     * 主内容
     */
    @SerializedName("main_content")
    private String mainContent;

    /**
     * 未使用标题
     */
    @SerializedName("un_use_title")
    private String unUseTitle;

    /**
     * 未使用内容
     */
    @SerializedName("un_use_content")
    private List<TtvForbidContentBean> unUseContent;

    /**
     * 如何解决标题
     */
    @SerializedName("how_solve_title")
    private String howSolveTitle;

    /**
     * 如何解决内容
     */
    @SerializedName("how_solve_content")
    private List<TtvForbidContentBean> howSolveContent;

    /**
     * Has no SerializedName, so it binds only to a key named "state"; it stays false otherwise.
     */
    private boolean state;

    /**
     * Both content lists stay null when their keys are missing, and an empty list is kept as
     * given.
     */
    public List<TtvForbidContentBean> getHowSolveContent() {
        return howSolveContent;
    }

    public String getHowSolveTitle() {
        return howSolveTitle;
    }

    public String getMainContent() {
        return mainContent;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    /**
     * Uses the get prefix rather than is, unlike the boolean accessors elsewhere in these beans.
     */
    public boolean getState() {
        return state;
    }

    /**
     * Holds the list from "un_use_content", whose entries have the same shape as the how-solve
     * entries.
     */
    public List<TtvForbidContentBean> getUnUseContent() {
        return unUseContent;
    }

    public String getUnUseTitle() {
        return unUseTitle;
    }

    public void setHowSolveContent(List<TtvForbidContentBean> howSolveContent) {
        this.howSolveContent = howSolveContent;
    }

    public void setHowSolveTitle(String howSolveTitle) {
        this.howSolveTitle = howSolveTitle;
    }

    public void setMainContent(String mainContent) {
        this.mainContent = mainContent;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setUnUseContent(List<TtvForbidContentBean> unUseContent) {
        this.unUseContent = unUseContent;
    }

    public void setUnUseTitle(String unUseTitle) {
        this.unUseTitle = unUseTitle;
    }
}
