// Stand-in for the Poly cashier SDK's pay-channel entry (com.baidu.poly.widget.ChannelInfo): the fields the cashier
// views read and set, read from the gateway's channel JSON (keys named as the fields).
package com.baidu.poly.widget;

import org.json.JSONObject;

public class ChannelInfo {
    public int disableState;
    public String disableDesc;
    private String payChannel;
    private String name;
    private String displayName;
    private String icon;
    private String secondIcon;
    private String desc;
    private String descColor;
    private String subtitle;
    private String subtitleColor;
    private String selectBgColor;
    private int selected;
    private int isSelected;
    private int available;
    private int state;
    private int marketType;
    private boolean folded;

    public ChannelInfo(JSONObject json) {
        JSONObject j = json != null ? json : new JSONObject();
        payChannel = j.optString("payChannel");
        name = j.optString("name");
        displayName = j.optString("displayName");
        icon = j.optString("icon");
        secondIcon = j.optString("secondIcon");
        desc = j.optString("desc");
        descColor = j.optString("descColor");
        subtitle = j.optString("subtitle");
        subtitleColor = j.optString("subtitleColor");
        selectBgColor = j.optString("selectBgColor");
        selected = j.optInt("selected");
        isSelected = j.optInt("isSelected");
        available = j.optInt("available", 1);
        state = j.optInt("state");
        marketType = j.optInt("marketType");
        folded = j.optInt("isFolded") == 1;
        disableState = j.optInt("disableState");
        disableDesc = j.optString("disableDesc");
    }

    public String getPayChannel() { return payChannel; }
    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public String getIcon() { return icon; }
    public String getSecondIcon() { return secondIcon; }
    public String getDesc() { return desc; }
    public String getDescColor() { return descColor; }
    public String getSubtitle() { return subtitle; }
    public String getSubtitleColor() { return subtitleColor; }
    public String getSelectBgColor() { return selectBgColor; }
    public int getSelected() { return selected; }
    public void setSelected(int selected) { this.selected = selected; }
    public boolean isChosen() { return selected == 1; }
    public int getIsSelected() { return isSelected; }
    public int getAvailable() { return available; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getMarketType() { return marketType; }
    public boolean isFolded() { return folded; }
}
