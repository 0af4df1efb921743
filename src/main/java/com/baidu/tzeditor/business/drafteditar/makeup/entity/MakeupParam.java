/*
 * Extends BaseParam with a ColorData value and a list of RecommendColor entries; both stay null
 * until set or filled by deserialization.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.entity;

import java.util.List;

public class MakeupParam extends BaseParam {

    private ColorData colorData;
    /**
     * Java serialization of the parent also writes these elements, so they must be Serializable.
     */
    private List<RecommendColor> makeupRecommendColors;

    public ColorData getColorData() {
        return colorData;
    }

    public List<RecommendColor> getMakeupRecommendColors() {
        return makeupRecommendColors;
    }

    public void setColorData(ColorData colorData) {
        this.colorData = colorData;
    }

    public void setMakeupRecommendColors(List<RecommendColor> makeupRecommendColors) {
        this.makeupRecommendColors = makeupRecommendColors;
    }
}
