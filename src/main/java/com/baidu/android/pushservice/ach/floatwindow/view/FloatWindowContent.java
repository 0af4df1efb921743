/*
 * Holds float-window text: title, subtitle, detail, a SpannableString, and lists of Line and
 * ButtonItem records. setTitle and the private refresh run through the runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import android.text.SpannableString;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

import java.util.ArrayList;

public class FloatWindowContent {
    public String title;
    public String subtitle;
    public String detail;
    public SpannableString richText;
    /**
     * The lists start null; callers must create them before adding entries.
     */
    public ArrayList<Line> lines;
    public ArrayList<ButtonItem> buttons;
    private String pendingText = "";

    public void setTitle(String title) {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16078,this,title);
    }

    /**
     * Private, so only code reached from this class, such as setTitle, can trigger it.
     */
    private void refresh() {
        Aafded03558b395cc447f064d2747086faaf0578a.v(-16115,this,null);
    }

    /**
     * Fields are package-private, so only classes in this package can read or fill them.
     */
    public static class Line {
        String iconUrl;
        String link;
        String text;
        String color;
    }

    public static class ButtonItem {
        String label;
        String url;
        String icon;
    }
}
