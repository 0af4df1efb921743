/*
 * Mutable response holder that pairs an integer error code, a nested Contourmap, a foreground
 * string and a toast message. Unlike Contourmap, its fields carry no SerializedName, so any JSON
 * binding has to match these Java field names as written.
 */
package com.baidu.tzeditor.bean.cutout;

public class CutoutResp {
    /**
     * Defaults to 0 when never set or absent from the payload.
     */
    private int bodyErrno;

    /**
     * Stays null unless it is set or present in the payload, so check it before calling the
     * Contourmap getters.
     */
    private Contourmap contourmap;

    private String foreground;

    private String toast;

    public int getBodyErrno() {
        return bodyErrno;
    }

    public Contourmap getContourmap() {
        return contourmap;
    }

    public String getForeground() {
        return foreground;
    }

    public String getToast() {
        return toast;
    }

    public void setBodyErrno(int bodyErrno) {
        this.bodyErrno = bodyErrno;
    }

    public void setContourmap(Contourmap contourmap) {
        this.contourmap = contourmap;
    }

    public void setForeground(String foreground) {
        this.foreground = foreground;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }
}
