/*
 * Lists the session task actions offered by default, in order: share, rename, delete.
 */
package com.baidu.dumate.project

internal object SessionTaskActionCatalog {

    val defaultActions: List<SessionTaskAction> = listOf(
        SessionTaskAction.SHARE,
        SessionTaskAction.RENAME,
        SessionTaskAction.DELETE
    )
}
