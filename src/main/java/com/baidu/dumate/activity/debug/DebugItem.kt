/*
 * Holds one debug row's title, subtitle and click action for rendering.
 */
package com.baidu.dumate.activity.debug

data class DebugItem(val title: String, val subtitle: String, val onClick: () -> Unit)
