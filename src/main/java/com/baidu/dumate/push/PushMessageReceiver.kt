/*
 * Receives Baidu push service callbacks and logs each one with its arguments through AppLogger.
 * The bind, unbind, tag and message callbacks only log. A notification click also hands its custom
 * content string to PushHelper for handling. No callback checks errorCode, so failures and
 * successes are logged alike.
 */
package com.baidu.dumate.push

import android.content.Context
import app.push.PushHelper
import com.baidu.tzeditor.base.utils.AppLogger

/**
 * 百度推送消息接收器，接收推送的消息并且处理
 */
public class PushMessageReceiver : com.baidu.android.pushservice.PushMessageReceiver() {

    /**
     * 绑定请求的结果回调，记录绑定结果。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值
     * @param appId     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    public override fun onBind(
        context: Context,
        errorCode: Int,
        appId: String?,
        userId: String?,
        channelId: String?,
        requestId: String?
    ) {
        // Bind results are only logged; userId and channelId are neither stored nor forwarded.
        AppLogger.i(TAG, "onBind: errorCode=${errorCode}, appId=${appId}, userId=${userId}, channelId=${channelId}, requestId=${requestId}")
    }

    /**
     * 删除标签的回调
     */
    public override fun onDelTags(
        context: Context?,
        errorCode: Int,
        successTags: List<String>?,
        failTags: List<String>?,
        requestId: String?
    ) {
        // Tag results are logged with both the success and failure lists, and failed tags are not
        // retried.
        AppLogger.i(TAG, "onDelTags: errorCode=${errorCode}, successTags=${successTags}, failTags=${failTags}, requestId=${requestId}")
    }

    /**
     * 获取标签列表的回调
     */
    public override fun onListTags(
        context: Context?,
        errorCode: Int,
        tags: List<String>?,
        requestId: String?
    ) {
        AppLogger.i(TAG, "onListTags: errorCode=${errorCode}, tags=${tags}, requestId=${requestId}")
    }

    /**
     * 接收透传消息
     */
    public override fun onMessage(
        context: Context,
        pushMessage: String?,
        customContentString: String?,
        errorCode: Int
    ) {
        // Logged under the handleTransparentMessage label, and errorCode is left out of the log
        // line.
        AppLogger.i(TAG, "handleTransparentMessage: message=${pushMessage}, custom=${customContentString}")
    }

    /**
     * 接收通知消息
     */
    public override fun onNotificationArrived(
        context: Context,
        title: String?,
        content: String?,
        customContentString: String?
    ) {
        // Only the custom content is logged; the title and content are dropped.
        AppLogger.i(TAG, "handleNotificationArrived: ${customContentString}")
    }

    /**
     * 接收通知打开
     */
    public override fun onNotificationClicked(
        context: Context,
        title: String?,
        content: String?,
        customContentString: String?
    ) {
        AppLogger.i(TAG, "onNotificationClicked: title=${title}, description=${content}, customContentString=${customContentString}")
        // Forwards the raw, possibly null custom content to PushHelper. Logging comes first, so
        // the click is recorded even if handling throws.
        PushHelper.instance.handleNotificationClick(context, customContentString)
    }

    /**
     * setTags() 的回调
     */
    public override fun onSetTags(
        context: Context?,
        errorCode: Int,
        successTags: List<String>?,
        failTags: List<String>?,
        requestId: String?
    ) {
        AppLogger.i(TAG, "onSetTags: errorCode=${errorCode}, successTags=${successTags}, failTags=${failTags}, requestId=${requestId}");
    }

    /**
     * 接收Unbind消息
     */
    override fun onUnbind(context: Context, errorCode: Int, requestId: String?) {
        // Unbind is only logged, and no local state is cleared.
        AppLogger.i(TAG, "onUnbind: errorCode=${errorCode}, requestId=${requestId}")
    }

    companion object {
        /**
         * Log tag shared by every callback in this receiver.
         */
        private const val TAG = "PushMessageReceiver"
    }

}
