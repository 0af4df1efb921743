package com.baidu.dumate.bridge

import org.json.JSONException
import org.json.JSONObject

/**
 * JS Bridge 内部插件接口，每个Plugin负责处理一类 API。
 */
interface BridgePlugin {
    /** 命名空间，如 "input", "lifecycle" */
    val name: String

    /**
     * 处理 JS 端调用。
     * @param method JS bridge 调用的具体 API。
     * @param params JS bridge 调用携带的参数。
     * @param callbackId 调用本次请求的 id，标识本次请求。
     * @param bridge 调用处底层 [WebBridge] 的实例。
     */
    @Throws(JSONException::class)
    fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge)
}
