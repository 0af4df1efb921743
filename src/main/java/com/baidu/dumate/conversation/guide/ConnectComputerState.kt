package com.baidu.dumate.conversation.guide

/**
 * 连接电脑入口的展示状态快照。
 *
 * 包含显示文案、连接态、在线态、入口启用与显隐，以及设备名和工作区名。
 */
data class ConnectComputerState(
    val text: String = "云端",
    val connected: Boolean = false,
    val online: Boolean = false,
    val enabled: Boolean = true,
    val entryVisible: Boolean = true,
    val deviceName: String? = null,
    val workspaceName: String? = null
)
