/*
 * Holds a tag built from this instance's identity hash and cancels ApiClient requests carrying it.
 */
package com.baidu.dumate.request

class WelcomePageConfig {

    private val tag = "WelcomePageConfig-${System.identityHashCode(this)}"

    fun cancelRequest() {
        ApiClient.instance.cancelByTag(tag)
    }
}
