/*
 * Forwards channel, clipboard and user-activity reports to GrowthCollectManager, logging each one
 * first under the GrowthManager tag. Each method fills a model through its builder, and the extend
 * payload always comes from UbcCommonParams.buildCommonExt. The object keeps no state, so calls
 * need no particular order.
 */
package com.baidu.dumate.module.growth

import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.util.TnConfigProvider
import com.baidu.searchbox.datacollector.growth.GrowthCollectManager
import com.baidu.searchbox.datacollector.growth.model.ActiveData
import com.baidu.searchbox.datacollector.growth.model.ChannelData
import com.baidu.searchbox.datacollector.growth.model.ClipBoardData
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.ubc.UbcCommonParams
import org.json.JSONObject

/**
 * 增长数据上报器
 *
 * 封装渠道、剪贴板与用户活跃数据的上报。
 */
object GrowthReporter {

    // ==================== channelUp ====================

    /**
     * 上传渠道数据
     *
     * @param type 渠道类型
     * @param source 实时渠道
     * @param launchChannel 首次渠道
     * @param downChannel 下载渠道
     * @param schema schema
     * @param extJson 额外扩展参数
     */
    fun reportChannelUp(type: String, source: String, launchChannel: String?, downChannel: String?, schema: String, extJson: JSONObject?) {
        // The log shows extJson as passed in, before buildCommonExt turns it into the extend
        // payload.
        AppLogger.info("GrowthManager", "channelUp: type=$type, source=$source, launchChannel=$launchChannel, downChannel=$downChannel, schema=$schema, extJson=$extJson")
        // type goes to the builder constructor, while the nullable launch and download channels
        // are handed to their setters unchanged.
        GrowthCollectManager.statisticChannelData(
            ChannelData.Builder(type)
                .setSource(source)
                .setLaunchChannel(launchChannel)
                .setDownChannel(downChannel)
                .setSchema(schema)
                .setExtend(UbcCommonParams.buildCommonExt(extJson))
                .build()
        )
    }

    // ==================== clipBoardUp ====================

    /**
     * 上传剪贴板数据
     */
    fun reportClipboardUp(source: String, launchChannel: String?, downChannel: String?, schema: String, extJson: JSONObject?) {
        AppLogger.info("GrowthManager", "clipBoardUp: source=$source, launchChannel=$launchChannel, downChannel=$downChannel, schema=$schema, extJson=$extJson")
        // Unlike the channel report, the clipboard builder takes no type argument.
        GrowthCollectManager.statisticClipBoardData(
            ClipBoardData.Builder()
                .setSource(source)
                .setLaunchChannel(launchChannel)
                .setDownChannel(downChannel)
                .setSchema(schema)
                .setExtend(UbcCommonParams.buildCommonExt(extJson))
                .build()
        )
    }

    // ==================== userActive ====================

    /**
     * 上报用户活跃数据
     *
     * @param type 上报场景类型
     * @param channel 渠道
     */
    fun reportUserActive(type: String, channel: String = TnConfigProvider.readRawConfig()) {
        // When channel is omitted, TnConfigProvider.readRawConfig is read again on each call.
        AppLogger.info("GrowthManager", "userActive: type=$type, channel=$channel")
        // Active data also needs the application from DuMateApplication.get, and its extend
        // payload is built without caller parameters.
        GrowthCollectManager.statisticActiveData(
            ActiveData.Builder(channel)
                .setType(type)
                .setExtend(UbcCommonParams.buildCommonExt())
                .build(),
            DuMateApplication.get()
        )
    }
}
