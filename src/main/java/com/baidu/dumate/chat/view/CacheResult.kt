/*
 * Groups the drawer's list items with an optional display name, points quota, avatar URL and typed
 * sessions.
 */
package com.baidu.dumate.chat.view

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.chat.model.DrawerItem
import com.baidu.dumate.request.SessionSidebarRepository

internal data class CacheResult(
    val items: List<DrawerItem>,
    val displayName: String?,
    val quota: PointsQuotaBean?,
    val avatarUrl: String?,
    val sessions: List<SessionSidebarRepository.TypedSession>?,
)
