/*
 * Device-selection callback that accepts any device and does nothing with it.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.DesktopDeviceListBean

private object DeviceSelectedNoop : (DesktopDeviceListBean.Device) -> Unit {
    override fun invoke(device: DesktopDeviceListBean.Device) {}
}
