// Stand-in for the searchbox growth collector's channel record (Baidu SDK, not served).
package com.baidu.searchbox.datacollector.growth.model;

public final class ChannelData extends LaunchChannelData {
    public final String type;

    private ChannelData(String type) {
        this.type = type;
    }

    public static final class Builder extends LaunchChannelData.Builder<ChannelData, Builder> {
        public Builder(String type) {
            super(new ChannelData(type));
        }
    }
}
