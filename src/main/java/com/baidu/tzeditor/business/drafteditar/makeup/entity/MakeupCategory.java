/*
 * Serializable record of one makeup category: numeric category, type, material type and id, a
 * default and a Chinese display name, and a CategoryContent payload. It only stores and returns
 * values; nothing checks or links the fields.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.entity;

import java.io.Serializable;

public class MakeupCategory implements Serializable {

    private int category;
    /**
     * Kept next to displayName, and no accessor here picks between the two, so callers choose
     * which one to show.
     */
    private String displayNameZhCn;
    private String displayName;
    /**
     * CategoryContent must itself be Serializable, or Java serialization throws
     * NotSerializableException whenever this field is non-null.
     */
    private CategoryContent categoryContent;
    private int type;
    private int materialType;
    private int id;

    public int getCategory() {
        return category;
    }

    public CategoryContent getCategoryContent() {
        return categoryContent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNameZhCn() {
        return displayNameZhCn;
    }

    public int getId() {
        return id;
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getType() {
        return type;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategoryContent(CategoryContent categoryContent) {
        this.categoryContent = categoryContent;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayNameZhCn(String displayNameZhCn) {
        this.displayNameZhCn = displayNameZhCn;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
