/*
 * Turns each Boolean emitted by the flow into the visibility of one dot view.
 */
package com.baidu.dumate.activity

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

/** 成长红点 Flow 收集器：仅当值为 false 时显示红点。 */
class DotVisibilityCollector(private val dot: View) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // Both true and null hide the dot; only an explicit false shows it.
        dot.visibility = if (value != false) View.GONE else View.VISIBLE
    }
}
