/*
 * Holds an id and a pkg string for a cover template, and implements Serializable so it can be
 * passed as serialized data.
 */
package com.baidu.tzeditor.bean.covertemplate;

import java.io.Serializable;

public class CoverBaseData implements Serializable {
    /**
     * Both fields are null until their setters run.
     */
    private String id;

    private String pkg;

    public String getId() {
        return id;
    }

    public String getPkg() {
        return pkg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
