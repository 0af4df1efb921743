package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.bean.DesktopDeviceListBean
import com.baidu.dumate.request.DesktopDeviceFetcher
import java.util.concurrent.CancellationException

/**
 * Fetches the device list; cancellation is rethrown, any other failure
 * yields an empty list.
 */
class FetchDeviceListLambda {
    suspend operator fun invoke(): List<DesktopDeviceListBean.Device> {
        return try {
            DesktopDeviceFetcher().fetchDevices()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            emptyList()
        }
    }
}
