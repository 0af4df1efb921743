/*
 * A second SolveSubMode callback whose empty body makes each call have no effect.
 */
package com.baidu.dumate.activity.camera

private object SolveSubModeIgnorerAlt : (SolveSubMode) -> Unit {
    override fun invoke(ignored: SolveSubMode) {
    }
}
