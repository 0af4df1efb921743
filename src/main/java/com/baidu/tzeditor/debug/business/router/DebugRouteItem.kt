/*
 * Holds one debug route entry; only its address can be edited later.
 */
package com.baidu.tzeditor.debug.business.router

data class DebugRouteItem(
    val name: String,
    val version: String,
    var address: String,
)
