/*
 * The fixed set of actions on a session task, in declared order.
 */
package com.baidu.dumate.project

enum class SessionTaskAction {
    SHARE,
    RENAME,
    DELETE
}
