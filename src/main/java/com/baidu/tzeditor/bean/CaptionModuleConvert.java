/*
 * Plain mutable record for a caption module: an id, a path and name, in and out points, and its
 * geometry as scale, rotation, position, size, original size and the size of the video it sits in.
 * No method derives one value from another; each getter returns exactly what its setter stored,
 * and every setter returns this so a record can be filled in one chain.
 */
package com.baidu.tzeditor.bean;

public class CaptionModuleConvert {
    /**
     * All numeric fields start at 0 until set, so a record that was never filled reports zero
     * scale and zero size rather than a scale of 1.
     */
    private int id;
    private String path;
    private String name;
    /**
     * The time range is held as long, while all geometry below is float.
     */
    private long inPoint;
    private long outPoint;

    private float scaleX;
    private float scaleY;
    private float rotation;
    /**
     * videoHeight and videoWidth hold the enclosing frame's size next to the module's own width
     * and height, so the two can be related: a width of 540 in a videoWidth of 1080 spans half the
     * frame.
     */
    private float videoHeight;
    private float videoWidth;
    private float height;
    private float width;
    private float x;
    private float y;
    /**
     * Stored apart from height and width, so changing the size through setWidth or setHeight
     * leaves the original size unchanged.
     */
    private float originHeight;
    private float originWidth;

    public float getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public long getInPoint() {
        return inPoint;
    }

    public String getName() {
        return name;
    }

    public float getOriginHeight() {
        return originHeight;
    }

    public float getOriginWidth() {
        return originWidth;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public String getPath() {
        return path;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getVideoHeight() {
        return videoHeight;
    }

    public float getVideoWidth() {
        return videoWidth;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public CaptionModuleConvert setHeight(float height) {
        this.height = height;
        return this;
    }

    public CaptionModuleConvert setId(int id) {
        this.id = id;
        return this;
    }

    public CaptionModuleConvert setInPoint(long inPoint) {
        this.inPoint = inPoint;
        return this;
    }

    public CaptionModuleConvert setName(String name) {
        this.name = name;
        return this;
    }


    public CaptionModuleConvert setOriginHeight(float originHeight) {
        this.originHeight = originHeight;
        return this;
    }

    public CaptionModuleConvert setOriginWidth(float originWidth) {
        this.originWidth = originWidth;
        return this;
    }

    public CaptionModuleConvert setOutPoint(long outPoint) {
        this.outPoint = outPoint;
        return this;
    }

    public CaptionModuleConvert setPath(String path) {
        this.path = path;
        return this;
    }

    public CaptionModuleConvert setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public CaptionModuleConvert setScaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public CaptionModuleConvert setScaleY(float scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public CaptionModuleConvert setVideoHeight(float videoHeight) {
        this.videoHeight = videoHeight;
        return this;
    }

    public CaptionModuleConvert setVideoWidth(float videoWidth) {
        this.videoWidth = videoWidth;
        return this;
    }

    public CaptionModuleConvert setWidth(float width) {
        this.width = width;
        return this;
    }

    public CaptionModuleConvert setX(float x) {
        this.x = x;
        return this;
    }

    public CaptionModuleConvert setY(float y) {
        this.y = y;
        return this;
    }
}
