/*
 * A two-valued choice, RECENT_HOURS or ALL_RETAINED, with no data attached.
 */
package com.baidu.dumate.diagnostics

enum class LogExportWindow {
    RECENT_HOURS,
    ALL_RETAINED
}
