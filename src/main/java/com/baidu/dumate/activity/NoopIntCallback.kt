/*
 * Progress callback that ignores every value it receives.
 */
package com.baidu.dumate.activity

private object NoopIntCallback : (Int) -> Unit {
    override fun invoke(progress: Int) {}
}
