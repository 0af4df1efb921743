package com.baidu.dumate.activity.debug

import com.baidu.tzeditor.base.utils.ToastUtils

/** 普通 Toast 消息动作：直接通过静态 ToastUtils 弹出。 */
object ToastMessageAction : (String) -> Unit {
    /**
     * Stateless object that holds no activity reference, so one instance serves every caller.
     */
    override fun invoke(msg: String) {
        ToastUtils.showShort(msg)
    }
}
