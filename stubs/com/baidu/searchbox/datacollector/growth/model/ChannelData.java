// Stand-in for the searchbox growth collector's channel record (Baidu SDK, not served).
package com.baidu.searchbox.datacollector.growth.model;

import org.json.JSONObject;

public final class ChannelData {
    public final String type;
    public String source;
    public String launchChannel;
    public String downChannel;
    public String schema;
    public JSONObject extend;

    private ChannelData(String type) {
        this.type = type;
    }

    public static final class Builder {
        private final ChannelData data;

        public Builder(String type) {
            data = new ChannelData(type);
        }

        public Builder setSource(String source) {
            data.source = source;
            return this;
        }

        public Builder setLaunchChannel(String launchChannel) {
            data.launchChannel = launchChannel;
            return this;
        }

        public Builder setDownChannel(String downChannel) {
            data.downChannel = downChannel;
            return this;
        }

        public Builder setSchema(String schema) {
            data.schema = schema;
            return this;
        }

        public Builder setExtend(JSONObject extend) {
            data.extend = extend;
            return this;
        }

        public ChannelData build() {
            return data;
        }
    }
}
