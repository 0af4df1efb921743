/*
 * Holds a material id and its parent id, and both setters return the object so they can be
 * chained.
 */
package com.baidu.tzeditor.bean.bd;

public class TtvMaterialInfo {

    private String id;

    private String parentId;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Returning this lets callers write new TtvMaterialInfo().setId(a).setParentId(b).
     */
    public TtvMaterialInfo setId(String id) {
        this.id = id;
        return this;
    }

    public TtvMaterialInfo setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }
}
