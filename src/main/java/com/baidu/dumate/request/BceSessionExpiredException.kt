package com.baidu.dumate.request

import java.io.IOException

/**
 * BCE 会话失效时抛出。[redirect] 为重定向地址。
 */
class BceSessionExpiredException(
    val redirect: String? = null
) : IOException("bce session expired, redirect=$redirect")
