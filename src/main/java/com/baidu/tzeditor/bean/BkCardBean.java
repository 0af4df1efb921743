/*
 * Serializable holder pairing an asset id and a card path with a BkCardWordDetailBean and an
 * operation code. The OPERATION_ constants are the codes, with add as the default, and the
 * CARD_STYLE_ and SCALE_ constants are fixed style ids and per-style horizontal and vertical scale
 * pairs.
 */
package com.baidu.tzeditor.bean;

import java.io.Serializable;

public class BkCardBean implements Serializable {

    public static final int OPERATION_ADD = 17;
    public static final int OPERATION_DELETE = 18;
    public static final int OPERATION_UPDATE = 19;

    private String assetId;
    private String bkCardPath;
    private BkCardWordDetailBean wordDetailBean;
    /**
     * Starts as OPERATION_ADD (17), so a bean that is never given an operation reads as an add.
     */
    private int operation = OPERATION_ADD;

    public static final String CARD_STYLE_HORIZONTAL = "1440932807438004224";
    public static final String CARD_STYLE_BAR = "1440650190398988288";
    public static final String CARD_STYLE_VERTICAL = "1440650115207700480";

    public static final float SCALE_H_VERTICAL = 0.5175f;
    public static final float SCALE_V_VERTICAL = 0.92884f;
    public static final float SCALE_H_HORIZONTAL = 0.7929f;
    public static final float SCALE_V_HORIZONTAL = 1.42322f;
    /**
     * The bar style uses the same pair of values as the horizontal style.
     */
    public static final float SCALE_H_BAR = 0.7929f;
    public static final float SCALE_V_BAR = 1.42322f;

    public String getAssetId() {
        return assetId;
    }

    public String getBkCardPath() {
        return bkCardPath;
    }

    public int getOperation() {
        return operation;
    }

    public BkCardWordDetailBean getWordDetailBean() {
        return wordDetailBean;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setBkCardPath(String bkCardPath) {
        this.bkCardPath = bkCardPath;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setWordDetailBean(BkCardWordDetailBean wordDetailBean) {
        this.wordDetailBean = wordDetailBean;
    }
}
