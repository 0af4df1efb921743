package com.baidu.dumate.conversation.ui.view

/**
 * 原生对话面板的宿主动作监听（由宿主页面实现并传入 [NativeChatPanel]）。
 */
interface AppChatActionListener
