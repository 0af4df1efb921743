/*
 * Row status; RowHolder.bind maps each value to its dot, spinner, message and action.
 */
package com.baidu.dumate.conversation.ui.dialog

enum class RunSameItemStatus {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR_NETWORK,
    RISK,
    UNAVAILABLE,
    NOT_PUBLIC,
    BLOCKED,
}
