/*
 * Export settings whose constructor throws IllegalArgumentException if recentHours leaves 1..168
 * or dumpDirs exceeds 128 entries.
 */
package com.baidu.dumate.diagnostics

data class LogExportOptions(
    val recentHours: Int = 24,
    val dumpDirs: List<String> = emptyList(),
    val debugManual: Boolean = false,
    val window: LogExportWindow = LogExportWindow.RECENT_HOURS
) {
    init {
        require(recentHours in 1..168)
        require(dumpDirs.size <= 128)
    }
}
