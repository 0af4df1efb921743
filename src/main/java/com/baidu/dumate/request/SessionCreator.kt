package com.baidu.dumate.request

import com.baidu.dumate.bean.SessionCreateBean
import com.baidu.dumate.conversation.data.remote.WwsBusinessClient

/**
 * 创建会话
 */
class SessionCreator {

    companion object {}

    /**
     * 创建会话（HTTP /session）
     *
     * @param autoModelLevel 可选，自动模型等级，为空白时不传
     * @param projectId 可选，项目 ID，为空白时不传
     * @return 会话创建结果，包含 sessionID
     */
    suspend fun createSession(
        autoModelLevel: String? = null,
        projectId: String? = null
    ): SessionCreateBean {
        val body = buildMap<String, String> {
            // Null or blank values are left out, so with neither set an empty map is posted.
            if (autoModelLevel != null && autoModelLevel.isNotBlank()) {
                put("autoModelLevel", autoModelLevel)
            }
            if (projectId != null && projectId.isNotBlank()) {
                // The body key is "projectID", not the parameter name.
                put("projectID", projectId)
            }
        }
        val path = "/session"
        val template = "/session"
        val result = ApiClient.Instance.postWithRetryDefault(
            path = path,
            tag = "SessionCreate",
            body = body,
            clazz = SessionCreateBean::class.java,
            apiPath = template
        )
        // Throws NullPointerException if the response has no body.
        return result.body!!
    }

    /**
     * 创建桌面端会话（含初始 todo，经 WWS setSessionTodo）
     *
     * @param deviceId 必填，设备 ID
     * @param projectId 必填，项目 ID
     * @param command 必填，创建会话时携带的初始 todo 描述
     * @return 会话创建结果，包含 sessionID
     */
    suspend fun createSessionForDevice(
        deviceId: String,
        projectId: String,
        command: String
    ): SessionCreateBean {
        return WwsBusinessClient.setSessionTodo(deviceId, projectId, command)
    }
}
