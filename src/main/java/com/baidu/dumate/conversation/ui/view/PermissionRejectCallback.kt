/*
 * Failure callback for a location request: whatever the LocationError, it rejects the permission
 * event with no data and a fixed reason.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.location.LocationError
import com.baidu.dumate.request.PermissionRequest

internal class PermissionRejectCallback(
    private val vm: ChatViewModel,
    private val event: OpencodeEvent.PermissionUpdated,
) : (LocationError) -> Unit {
    override fun invoke(error: LocationError) {
        // The error is not forwarded; only the fixed reason string goes with the reply.
        vm.replyPermissionWithData(
            event.requestID,
            PermissionRequest.Reply.REJECT,
            null,
            "用户拒绝授权定位",
        )
    }
}
