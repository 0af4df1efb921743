package com.baidu.dumate.bean

/**
 * /session/status 的响应体：会话 id 到状态的映射
 */
class SessionStatusMapBean : HashMap<String, SessionStatusItemBean>()
