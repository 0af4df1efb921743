/*
 * Describes where a project runs. Without a device id it shows the fixed cloud label; otherwise it
 * shows the device name, or device/workspace, for example "pc/api".
 */
package com.baidu.dumate.project

data class ProjectComputerSelection(
    val deviceId: String?,
    val deviceName: String?,
    val workspaceName: String?,
    val directory: String?,
    val online: Boolean
) {
    val hasDevice: Boolean
        get() = !deviceId.isNullOrEmpty()

    fun displayLabel(): String {
        if (!hasDevice) return "云端"
        return if (workspaceName.isNullOrEmpty()) {
            deviceName.orEmpty()
        } else {
            "${deviceName.orEmpty()}/$workspaceName"
        }
    }

    companion object {
        fun empty(): ProjectComputerSelection =
            ProjectComputerSelection(null, null, null, null, false)
    }
}
