/*
 * Another nullable-Int callback that discards any value it receives, null included.
 */
package com.baidu.dumate.activity.camera

private object IntegerIgnorerAlt : (Int?) -> Unit {
    override fun invoke(ignored: Int?) {
    }
}
