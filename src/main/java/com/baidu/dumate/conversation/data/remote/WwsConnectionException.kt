package com.baidu.dumate.conversation.data.remote

/**
 * WSS 连接失败异常，消息中包含关闭码和原因。
 */
class WwsConnectionException(message: String) : Exception(message)
