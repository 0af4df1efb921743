/*
 * Fixed PNG file names: one foreground image and five numbered contour images, each read back
 * through getName.
 */
package com.baidu.tzeditor.business.cutout;

public enum CacheFileName {

    FOREGROUND("foreground.png"),
    CONTOUR1("contour1.png"),
    CONTOUR2("contour2.png"),
    CONTOUR3("contour3.png"),
    CONTOUR4("contour4.png"),
    CONTOUR5("contour5.png"),
    ;

    private String name;

    CacheFileName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
