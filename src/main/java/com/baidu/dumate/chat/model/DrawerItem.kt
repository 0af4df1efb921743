package com.baidu.dumate.chat.model

import com.baidu.dumate.project.ProjectSnapshot

/**
 * A single row displayed inside the chat drawer list.
 */
sealed class DrawerItem {

    /** Header row with a title. */
    data class Section(
        val title: String,
        val isCollapsed: Boolean = false,
        val showAddAction: Boolean = false
    ) : DrawerItem()

    /**
     * A single task row. [isPinned] marks pinned tasks; [sessionID] is the task's chat session.
     */
    data class Task(
        val title: String,
        val iconType: Int,
        val status: Status = Status.IDLE,
        val highlight: Boolean = false,
        val isPinned: Boolean = false,
        val sessionID: String? = null,
        val deviceId: String? = null,
        val directory: String? = null,
        /** Backend job id for job-bound tasks. */
        val jobId: String? = null,
        val source: String? = null,
        val schedulerMode: String? = null,
        /** Execution environment from task metadata, e.g. `desktop` or `cloud`. */
        val execEnv: String? = null,
    ) : DrawerItem() {
        enum class Status { TO_BE_CONFIRMED, RUNNING, ERROR, RETRY, UNREAD, IDLE }

        companion object

        /**
         * True when metadata says the task runs on desktop, or, without such metadata,
         * when the device id names a darwin or windows platform.
         */
        val isDesktopEnv: Boolean
            get() {
                // Trimmed and lowercased, so " Desktop " counts as desktop; any other value,
                // including null or an unknown label, falls through to the device id check.
                val normalized = execEnv?.trim()?.lowercase()
                if (normalized == "desktop") return true
                if (normalized == "cloud") return false

                // Device id has the form "<...>|<platform>.<...>"; take the platform part.
                val platform = deviceId
                    ?.split("|")
                    ?.getOrNull(1)
                    ?.split(".")
                    ?.firstOrNull()
                    ?.lowercase()
                // For "x|Darwin.arm64" the platform is "darwin", so this is true; an id with no
                // "|" yields null and false, as does any other platform such as linux.
                return platform == "darwin" || platform == "windows"
            }

        /**
         * An empty job id counts the same as none.
         */
        val hasJobId: Boolean
            get() = !jobId.isNullOrEmpty()
    }

    /** Project row. */
    data class Project(val item: ProjectSnapshot) : DrawerItem()

    /** Empty project state row. */
    data object ProjectEmpty : DrawerItem()

    /** Row for loading more project rows. */
    data object ProjectLoadMore : DrawerItem()

    /** Row for loading more pinned tasks. */
    data object PinnedTaskLoadMore : DrawerItem()
}
