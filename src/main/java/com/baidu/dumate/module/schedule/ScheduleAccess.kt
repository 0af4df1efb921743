/*
 * Schedule features are offered only while UserLogicPrefs reports remote control enabled.
 */
package com.baidu.dumate.module.schedule

import com.baidu.dumate.store.UserLogicPrefs

object ScheduleAccess {
    fun isAvailable(): Boolean = UserLogicPrefs.isRemoteControlEnabled()
}
