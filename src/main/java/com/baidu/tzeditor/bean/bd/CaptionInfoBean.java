/*
 * Holds the style of a caption: bubble and rich-word ids, spacing, alignment, font, colours, the
 * bold, italic, shadow and outline flags, outline width and background radius. Colours are
 * four-element float arrays, and these arrays are shared by reference between the bean and its
 * callers, because getters return the stored array and setters keep the array they are given.
 */
package com.baidu.tzeditor.bean.bd;

public class CaptionInfoBean {
    private String bubbleUuid;
    /**
     * Starts at 100.0f, while lineSpacing starts at 0 and backgroundRadius at 0f, so an untouched
     * bean carries these values.
     */
    private float letterSpacing = 100.0f;
    private float lineSpacing;
    private String richWordUuid;
    /**
     * Holds a raw int with no range check, and it defaults to 0.
     */
    private int textAlignment;
    /*字体*/
    private String font = "";

    /*颜色*/
    private float[] textColor = new float[]{1, 1, 1, 1};

    /*样式*/
    /*粗体*/
    private boolean bold = false;

    /*斜体*/
    private boolean italic = false;

    /*阴影*/
    private boolean shadow = false;

    /*描边*/
    private boolean outline = false;

    /**
     * The outline and background colours start as four zeros, while the text colour starts as four
     * ones; outlineWidth starts at 8 even though outline is false by default.
     */
    private float[] outlineColor = new float[4];

    /**
     * 背景颜色
     */
    private float[] backgroundColor = new float[4];

    /**描边width*/
    private float outlineWidth = 8;

    /**
     * 背景颜色圆角
     */
    private float backgroundRadius = 0f;

    /**
     * Returns the stored array itself, so writing into it changes this bean's background colour.
     */
    public float[] getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundRadius() {
        return backgroundRadius;
    }

    public String getBubbleUuid() {
        return bubbleUuid;
    }

    public String getFont() {
        return font;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Like the other colour getters, it hands out the live array rather than a copy.
     */
    public float[] getOutlineColor() {
        return outlineColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public String getRichWordUuid() {
        return richWordUuid;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    /**
     * Returns the stored array, which starts as {1, 1, 1, 1} until setTextColor replaces it.
     */
    public float[] getTextColor() {
        return textColor;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isOutline() {
        return outline;
    }

    public boolean isShadow() {
        return shadow;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array show up in this bean; a
     * null value is stored as is.
     */
    public void setBackgroundColor(float[] backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundRadius(float backgroundRadius) {
        this.backgroundRadius = backgroundRadius;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBubbleUuid(String bubbleUuid) {
        this.bubbleUuid = bubbleUuid;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    /**
     * Stores the reference unchanged, with no length check, so an array that is not length four is
     * kept as given.
     */
    public void setOutlineColor(float[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setRichWordUuid(String richWordUuid) {
        this.richWordUuid = richWordUuid;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * Replaces the default array with the caller's reference.
     */
    public void setTextColor(float[] textColor) {
        this.textColor = textColor;
    }
}
