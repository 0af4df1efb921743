/*
 * Names the login page modes: prefill loading, domain, and account.
 */
package com.baidu.dumate.login.view

enum class LoginMode {
    PREFILL_LOADING,
    DOMAIN,
    ACCOUNT
}
