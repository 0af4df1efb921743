/*
 * Configuration for a template whose text can be filled in dynamically, as a list of active region
 * items. regions stays null when the source has no such list, and the getter returns the stored
 * list reference.
 */
package com.baidu.tzeditor.bean;

import java.util.List;

/**
 * 可动态填词的模板的配置
 */
public class TxtActiveTemplateCfg {

    //可变区域的配置
    private List<TxtTemplateActiveRegionItem> regions;

    public List<TxtTemplateActiveRegionItem> getRegions() {
        return regions;
    }

    public void setRegions(List<TxtTemplateActiveRegionItem> regions) {
        this.regions = regions;
    }

}
