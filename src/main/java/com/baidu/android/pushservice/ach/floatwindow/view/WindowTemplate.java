/*
 * Plain template holder with title, subtitle, icon and a list of name/value items. The only shown
 * way to build one is the static parse, which sends the JSON string to the runtime dispatcher.
 */
package com.baidu.android.pushservice.ach.floatwindow.view;

import com.baidu.protect.sdk.Aafded03558b395cc447f064d2747086faaf0578a;

import java.util.List;

public class WindowTemplate {
    public String title;
    public String subtitle;
    public String icon;
    public List<TemplateItem> items;


    public static class TemplateItem {
        public String name;
        public String value;
    }

    /**
     * The result is cast to WindowTemplate; the JSON string goes to the runtime unchanged, null
     * included.
     */
    public static WindowTemplate parse(String json) {
        return (WindowTemplate) Aafded03558b395cc447f064d2747086faaf0578a.l(-16077,null,json);
    }

    /**
     * Private, so code outside this class can get an instance only through parse.
     */
    private WindowTemplate() {
    }
}
