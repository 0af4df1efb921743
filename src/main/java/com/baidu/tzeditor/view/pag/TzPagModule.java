/*
 * Describes one exported PAG layer: its source size, its placement and transform, its opacity, its
 * in and out points, its frame rate, its frame files with their time offsets, and a success flag.
 * IPagViewCut.onResult passes these back in a list, so one export can yield several layers. Every
 * setter except setAlpha returns this, so a module is built in one chained expression. setAlpha
 * returns nothing and needs a separate statement.
 */
package com.baidu.tzeditor.view.pag;

import java.util.ArrayList;
import java.util.List;

public class TzPagModule {
    /**
     * pag 附属信息
     */
    /**pag 层级*/
    private int id;

    /**pag 名字*/
    private String name;

    private String path;

    /**原始宽度, 高度*/
    private float videoWidth;
    /**
     * Together with videoWidth, this gives the source dimensions, kept apart from width and
     * height, which hold the placed size.
     */
    private float videoHeight;

    /**当前比率时间戳*/
    private long outPoint;

    /**原始时间戳*/
    private long inPoint;

    /**旋转角度*/
    private float rotation;

    /**位置x*/
    private float x;

    /**位置y*/
    private float y;

    /**宽*/
    private float width;

    /**高*/
    private float height;

    /**透明度*/
    private float alpha = 1;

    /**缩放*/
    private float scaleX;
    /**
     * Like every numeric field except alpha, this starts at 0 until it is set, so an unset scale
     * reads as 0, not 1.
     */
    private float scaleY;

    private float frameRate;

    /**
     * Starts as an empty list, so getFrameDataList returns non-null unless null is passed to
     * setFrameDataList.
     */
    private List<FrameData> frameDataList = new ArrayList<>();

    /**标识是否可用*/
    private boolean success;

    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this module.
     */
    public List<FrameData> getFrameDataList() {
        return frameDataList;
    }

    public float getFrameRate() {
        return frameRate;
    }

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

    /**
     * Reports the flag from setSuccess and is false until that is called.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public TzPagModule setFrameDataList(List<FrameData> frameDataList) {
        // Keeps the caller's list reference, not a copy, so later changes to that list show up
        // here.
        this.frameDataList = frameDataList;
        return this;
    }

    public TzPagModule setFrameRate(float frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public TzPagModule setHeight(float height) {
        this.height = height;
        return this;
    }

    public TzPagModule setId(int id) {
        this.id = id;
        return this;
    }

    public TzPagModule setInPoint(long inPoint) {
        this.inPoint = inPoint;
        return this;
    }

    public TzPagModule setName(String name) {
        this.name = name;
        return this;
    }

    public TzPagModule setOutPoint(long outPoint) {
        this.outPoint = outPoint;
        return this;
    }

    public TzPagModule setPath(String path) {
        this.path = path;
        return this;
    }

    public TzPagModule setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public TzPagModule setScaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public TzPagModule setScaleY(float scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public TzPagModule setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public TzPagModule setVideoHeight(float videoHeight) {
        this.videoHeight = videoHeight;
        return this;
    }

    public TzPagModule setVideoWidth(float videoWidth) {
        this.videoWidth = videoWidth;
        return this;
    }

    public TzPagModule setWidth(float width) {
        this.width = width;
        return this;
    }

    public TzPagModule setX(float x) {
        this.x = x;
        return this;
    }

    public TzPagModule setY(float y) {
        this.y = y;
        return this;
    }
}
