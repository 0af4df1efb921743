/*
 * Serializable category record with an id, a name, a boolean state and a newest value.
 */
package com.baidu.tzeditor.bean;

import java.io.Serializable;

public class MaterialClassInfo implements Serializable {
    private int id;
    private String name;
    private boolean state;
    private int newest;
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNewest() {
        return newest;
    }

    public boolean getState() {
        return state;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewest(int newest) {
        this.newest = newest;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Builds a fresh instance through the setters instead of calling super.clone, so no Cloneable
     * is needed and no CloneNotSupportedException can arise; all four fields are copied, and the
     * name reference is shared.
     */
    @Override
    public MaterialClassInfo clone() {
        MaterialClassInfo info = new MaterialClassInfo();
        info.setId(this.getId());
        info.setName(this.getName());
        info.setState(this.getState());
        info.setNewest(this.getNewest());
        return info;
    }
}
