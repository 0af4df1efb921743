/*
 * Integer codes for popup kinds, numbered 0 to 3. The annotation is kept only in source, so it
 * marks Int values for readers and tools but is absent at runtime.
 */
package com.baidu.tzeditor.bean

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class PopupType {
    companion object {
        /**
         * 空弹窗
         */
        const val POPUP_EMPTY = 0

        /**
         * AI 制作接口
         */
        const val POPUP_AI_CREATE_PLAN = 1

        /**
         * 新用户仰赏分
         */
        const val POPUP_NEW_USER_SCORE = 2

        /**
         * 邀请升级弹窗
         */
        const val POPUP_WECHAT_INVITE = 3
    }
}
