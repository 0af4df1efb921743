package com.baidu.dumate.widget

/** A plugin in the skill sheet, as the plugin list request maps it. */
data class PluginItem(
    val id: String,
    val code: String = "",
    val name: String,
    val remark: String = "",
    val icon: String? = null,
    val skillCount: Int = 0,
    val connectorCount: Int = 0,
    val enabledConnectorCount: Int = 0,
    val packageUrl: String? = null,
    val version: String? = null,
) {
    val pluginId: String
        get() = id

    val displayName: String
        get() = name

    val iconUrl: String? = icon
}
