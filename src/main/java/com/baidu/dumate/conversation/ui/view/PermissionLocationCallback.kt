/*
 * Success callback for a location permission request. It copies the resolved location fields into
 * a map and replies once to the permission event with that map as data.
 */
package com.baidu.dumate.conversation.ui.view

import com.baidu.dumate.conversation.model.domain.OpencodeEvent
import com.baidu.dumate.conversation.ui.ChatViewModel
import com.baidu.dumate.location.LocationInfo
import com.baidu.dumate.request.PermissionRequest

internal class PermissionLocationCallback(
    private val vm: ChatViewModel,
    private val event: OpencodeEvent.PermissionUpdated,
) : (LocationInfo) -> Unit {
    override fun invoke(loc: LocationInfo) {
        // linkedMapOf keeps insertion order, so the fields go out in the listed order; null values
        // stay in the map as entries.
        val map = linkedMapOf<String, Any?>(
            "latitude" to loc.latitude,
            "longitude" to loc.longitude,
            "radius" to loc.radius,
            "coorType" to loc.coorType,
            "address" to loc.address,
            "province" to loc.province,
            "city" to loc.city,
            "district" to loc.district,
            "street" to loc.street,
            "locationDescribe" to loc.locationDescribe,
        )
        vm.replyPermissionWithData(
            event.requestID,
            PermissionRequest.Reply.ONCE,
            map,
        )
    }
}
