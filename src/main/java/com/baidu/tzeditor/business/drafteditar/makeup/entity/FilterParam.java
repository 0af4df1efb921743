/*
 * Extends BaseParam with a built-in flag stored as an int and a float value.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.entity;

public class FilterParam extends BaseParam {

    private int isBuiltIn;
    private float value;

    public int getIsBuiltIn() {
        return isBuiltIn;
    }

    public float getValue() {
        return value;
    }

    /**
     * Any value of 1 or more counts as built in, while 0 and negatives do not.
     */
    public boolean isBuiltIn() {
        return isBuiltIn >= 1;
    }

    public void setIsBuiltIn(int isBuiltIn) {
        this.isBuiltIn = isBuiltIn;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
