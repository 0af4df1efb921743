/*
 * Lazily creates one shared holder of ITopicInfo entries, filled from
 * ITopicInfo_TopicRuntime_ListProvider when the instance is constructed.
 */
package com.baidu.searchbox.memory.monitor.impl;

import com.baidu.searchbox.memory.monitor.ioc.ITopicInfo;
import com.baidu.searchbox.memory.monitor.ioc.ITopicInfo_TopicRuntime_ListProvider;

import holder.ActionListResult;
import holder.ActionListResultCreator;

public class TopicRuntime {
    ActionListResult<ITopicInfo> mTopicInfos;

    private static volatile TopicRuntime sInstance = null;

    public TopicRuntime() {
        initmTopicInfos();
    }

    public static TopicRuntime getInstance() {
        if (sInstance == null) {
            synchronized (TopicRuntime.class) {
                if (sInstance == null) {
                    // Double-checked locking on the volatile field keeps a single instance even
                    // when several threads make their first call at once.
                    sInstance = new TopicRuntime();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the holder itself rather than its list, so callers read the entries through
     * ActionListResult.
     */
    public ActionListResult<ITopicInfo> getTopicInfos() {
        return mTopicInfos;
    }

    public void initmTopicInfos() {
        mTopicInfos = ActionListResultCreator.create();
        mTopicInfos.setListProvider(new ITopicInfo_TopicRuntime_ListProvider());
    }
}
