/*
 * Defines two modes, FORCE_RESET and CHANGE, as a closed set.
 */
package com.baidu.dumate.login.view

enum class ResetPasswordMode {
    FORCE_RESET,
    CHANGE
}
