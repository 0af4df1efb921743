/*
 * Handles the user's answer to a permission prompt. It sends the reply for the given request ID,
 * runs an extra view-model step for IAB permissions, then shows a confirmation toast.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.request.PermissionRequest
import com.baidu.tzeditor.base.utils.ToastUtils

internal class PermissionReplyCallback(
    private val vm: ChatViewModel,
    private val event: OpencodeEvent.PermissionUpdated,
) : (String, PermissionRequest.Reply) -> Unit {
    override fun invoke(requestID: String, reply: PermissionRequest.Reply) {
        // The requestID argument is used rather than event.requestID, so the caller decides which
        // request is answered.
        vm.replyPermission(requestID, reply)
        // Only IAB permissions get the extra onPermissionReplied step after the generic reply.
        if (OpencodeEvent.PermissionUpdated.PermissionType.fromRaw(event.permissionType) ==
            OpencodeEvent.PermissionUpdated.PermissionType.IAB
        ) {
            vm.onPermissionReplied(reply)
        }
        ToastUtils.showText("已回复权限请求")
    }
}
