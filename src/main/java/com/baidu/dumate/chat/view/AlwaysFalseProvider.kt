/*
 * Boolean supplier that answers false on every call.
 */
package com.baidu.dumate.chat.view

object AlwaysFalseProvider : () -> Boolean {
    override fun invoke(): Boolean = false
}
