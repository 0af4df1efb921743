/*
 * Describes one editable text region of a burned-in text template: which material index it fills,
 * which font file it uses, and an optional nested animation set. AnimationItem holds the in, loop
 * and out animations, each as a string with a start and end value, and all fields are set through
 * plain accessors with no logic between them.
 */
package com.baidu.tzeditor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 烧字模板每一个可以输入的视频区域
 */
public class TxtTemplateActiveRegionItem {

    /**
     * 动画效果
     */
    private AnimationItem animation;
    /**
     * 字体
     */
    private String fontPath;

    /**
     * 当前动态区域素材的索引
     */
    private int index;

    /**
     * Returns null when no animation was set, so callers must check before reading any in, loop or
     * out value.
     */
    public AnimationItem getAnimation() {
        return animation;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getIndex() {
        return index;
    }

    public void setAnimation(AnimationItem animation) {
        this.animation = animation;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Groups the three animation phases; each phase pairs a string read from a short JSON key with
     * a start and end number kept under its own field names.
     */
    public static class AnimationItem {
        /**
         * The JSON key "in" fills inStr, because "in" cannot be a Java field name; getIn and setIn
         * read and write it.
         */
        @SerializedName("in")
        private String inStr;
        /**
         * Start and end begin at -1 rather than 0, and keep -1 unless a setter or matching JSON
         * value replaces it.
         */
        private int inStart = -1;
        private int inEnd = -1;

        /**
         * Maps the JSON key "loop" onto loopStr, read through getLoop.
         */
        @SerializedName("loop")
        private String loopStr;
        private int loopStart = -1;
        private int loopEnd = -1;

        /**
         * Maps the JSON key "out" onto outStr, read through getOut.
         */
        @SerializedName("out")
        private String outStr;
        private int outStart = -1;
        private int outEnd = -1;

        public String getIn() {
            return inStr;
        }

        public int getInEnd() {
            return inEnd;
        }

        public int getInStart() {
            return inStart;
        }

        public String getLoop() {
            return loopStr;
        }

        public int getLoopEnd() {
            return loopEnd;
        }

        public int getLoopStart() {
            return loopStart;
        }

        public String getOut() {
            return outStr;
        }

        public int getOutEnd() {
            return outEnd;
        }

        public int getOutStart() {
            return outStart;
        }

        public void setIn(String inStr) {
            this.inStr = inStr;
        }

        public void setInEnd(int inEnd) {
            this.inEnd = inEnd;
        }

        public void setInStart(int inStart) {
            this.inStart = inStart;
        }

        public void setLoop(String loopStr) {
            this.loopStr = loopStr;
        }

        public void setLoopEnd(int loopEnd) {
            this.loopEnd = loopEnd;
        }

        public void setLoopStart(int loopStart) {
            this.loopStart = loopStart;
        }

        public void setOut(String outStr) {
            this.outStr = outStr;
        }

        public void setOutEnd(int outEnd) {
            this.outEnd = outEnd;
        }

        public void setOutStart(int outStart) {
            this.outStart = outStart;
        }
    }
}
