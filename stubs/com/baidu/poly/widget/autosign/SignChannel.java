// Stand-in for the Poly cashier SDK's auto-sign channel entry (com.baidu.poly.widget.autosign.SignChannel), read from
// the channel list's JSON.
package com.baidu.poly.widget.autosign;

import org.json.JSONObject;

public class SignChannel {
    private final String channelId;
    private final String name;
    private final String icon;
    private final String desc;
    private int state;

    public SignChannel(JSONObject json) {
        JSONObject j = json != null ? json : new JSONObject();
        channelId = j.optString("channelId");
        name = j.optString("name");
        icon = j.optString("icon");
        desc = j.optString("desc");
        state = j.optInt("state");
    }

    public String getChannelId() { return channelId; }
    public String getName() { return name; }
    public String getIcon() { return icon; }
    public String getDesc() { return desc; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
