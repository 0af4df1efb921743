/*
 * Function object that returns the negated Int argument, so 5 gives -5.
 */
package com.baidu.dumate.activity.camera

private object BoxedNegate : (Int) -> Int {
    override fun invoke(value: Int) = -value
}
