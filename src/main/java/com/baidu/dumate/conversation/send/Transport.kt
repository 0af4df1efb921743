package com.baidu.dumate.conversation.send

/**
 * Logical destination of a prompt request.
 */
internal sealed interface Transport {
    /**
     * Cloud sends carry no device or directory.
     */
    data object CloudHttp : Transport
    /**
     * Only sendTyped requires targetDeviceId to be non-blank. directory may be null.
     */
    data class RemoteWss(val targetDeviceId: String, val directory: String?) : Transport
}
