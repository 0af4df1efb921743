/*
 * Extends BaseParam with a degree name and an assets path, and overrides toString.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.entity;

public class ShapeParam extends BaseParam {
    private String degreeName;
    private String assetsPath;

    public String getAssetsPath() {
        return assetsPath;
    }

    public String getDegreeName() {
        return degreeName;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public void setDegreeName(String degreeName) {
        this.degreeName = degreeName;
    }

    /**
     * Prints the inherited type and packageId but leaves out canReplace and params. type is read
     * as the public field, while packageId goes through its getter because it is private.
     */
    @Override
    public String toString() {
        return "ShapeParam{" +
                "degreeName='" + degreeName + '\'' +
                ", assetsPath='" + assetsPath + "'" +
                ", type='" + type + '\'' +
                ", packageId='" + getPackageId() + '\'' +
                '}';
    }
}
