// Stand-in for the searchbox growth collector (Baidu SDK, not served): the launch-channel fields that its channel and
// clipboard records share, and their builder.
package com.baidu.searchbox.datacollector.growth.model;

import org.json.JSONObject;

public abstract class LaunchChannelData {
    public String source;
    public String launchChannel;
    public String downChannel;
    public String schema;
    public JSONObject extend;

    @SuppressWarnings("unchecked")
    public abstract static class Builder<D extends LaunchChannelData, B extends Builder<D, B>> {
        protected final D data;

        protected Builder(D data) {
            this.data = data;
        }

        public B setSource(String source) {
            data.source = source;
            return (B) this;
        }

        public B setLaunchChannel(String launchChannel) {
            data.launchChannel = launchChannel;
            return (B) this;
        }

        public B setDownChannel(String downChannel) {
            data.downChannel = downChannel;
            return (B) this;
        }

        public B setSchema(String schema) {
            data.schema = schema;
            return (B) this;
        }

        public B setExtend(JSONObject extend) {
            data.extend = extend;
            return (B) this;
        }

        public D build() {
            return data;
        }
    }
}
