/*
 * Tab descriptor whose title and two icon ids are set once in the constructor, with no setters,
 * and returned through the getters overridden from a_2.
 */
package com.baidu.tzeditor.bean;

import o4.a_2;

public class MainTabEntity implements a_2 {

    private String title;
    private int selectedIconId;
    private int unselectedIconId;

    public MainTabEntity(String title, int selectedIconId, int unselectedIconId) {
        this.title = title;
        this.selectedIconId = selectedIconId;
        this.unselectedIconId = unselectedIconId;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIconId;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIconId;
    }
}
