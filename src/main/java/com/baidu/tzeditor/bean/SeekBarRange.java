/*
 * Two public slider positions, both 0 by default; nothing keeps left at or below right.
 */
package com.baidu.tzeditor.bean;

/**
 * 两个滑块相对于seekbar（去除两端的width）的距离
 */
public class SeekBarRange {
    public float left, right;
}
