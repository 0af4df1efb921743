// Stand-in for the searchbox growth collector's activity record (Baidu SDK, not served).
package com.baidu.searchbox.datacollector.growth.model;

import org.json.JSONObject;

public final class ActiveData {
    public final String channel;
    public String type;
    public JSONObject extend;

    private ActiveData(String channel) {
        this.channel = channel;
    }

    public static final class Builder {
        private final ActiveData data;

        public Builder(String channel) {
            data = new ActiveData(channel);
        }

        public Builder setType(String type) {
            data.type = type;
            return this;
        }

        public Builder setExtend(JSONObject extend) {
            data.extend = extend;
            return this;
        }

        public ActiveData build() {
            return data;
        }
    }
}
