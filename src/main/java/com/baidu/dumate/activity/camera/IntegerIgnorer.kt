/*
 * Callback that takes a nullable Int and ignores it, null included.
 */
package com.baidu.dumate.activity.camera

private object IntegerIgnorer : (Int?) -> Unit {
    override fun invoke(ignored: Int?) {
    }
}
