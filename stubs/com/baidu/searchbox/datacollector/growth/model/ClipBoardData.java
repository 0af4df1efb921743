// Stand-in for the searchbox growth collector's clipboard record (Baidu SDK, not served).
package com.baidu.searchbox.datacollector.growth.model;

public final class ClipBoardData extends LaunchChannelData {
    private ClipBoardData() {
    }

    public static final class Builder extends LaunchChannelData.Builder<ClipBoardData, Builder> {
        public Builder() {
            super(new ClipBoardData());
        }
    }
}
