// Stand-in for the searchbox growth data collector (Baidu SDK, not served). The SDK uploads channel,
// clipboard and activity records to Baidu's growth server; this stand-in sends nothing.
package com.baidu.searchbox.datacollector.growth;

import android.content.Context;

import com.baidu.searchbox.datacollector.growth.model.ActiveData;
import com.baidu.searchbox.datacollector.growth.model.ChannelData;
import com.baidu.searchbox.datacollector.growth.model.ClipBoardData;

public final class GrowthCollectManager {
    private GrowthCollectManager() {
    }

    public static void init() {
    }

    public static void statisticChannelData(ChannelData data) {
    }

    public static void statisticClipBoardData(ClipBoardData data) {
    }

    public static void statisticActiveData(ActiveData data, Context context) {
    }
}
