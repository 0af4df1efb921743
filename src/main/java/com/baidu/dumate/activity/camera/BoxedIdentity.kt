/*
 * Function object that returns its Int argument unchanged, so 5 gives 5.
 */
package com.baidu.dumate.activity.camera

private object BoxedIdentity : (Int) -> Int {
    override fun invoke(value: Int) = value
}
