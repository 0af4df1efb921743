/*
 * Normalises raw values: an empty id or name becomes null, and the workspace name is dropped when
 * it is empty or directory is null, so the label shows only the device.
 */
package com.baidu.dumate.project

object ProjectComputerSelectionFactory {
    fun empty(): ProjectComputerSelection = ProjectComputerSelection.empty()

    fun create(
        deviceId: String,
        deviceName: String,
        workspaceName: String?,
        directory: String?,
        online: Boolean
    ): ProjectComputerSelection {
        return ProjectComputerSelection(
            deviceId = deviceId.ifEmpty { null },
            deviceName = deviceName.ifEmpty { null },
            workspaceName = workspaceName?.takeIf { it.isNotEmpty() && directory != null },
            directory = directory,
            online = online
        )
    }
}
